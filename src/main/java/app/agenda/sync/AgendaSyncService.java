/*
 * Keeps a local database copy of an event's agenda in step with a remote API, and runs agenda SQL
 * for callers. handleRequest is the entry point: it reads an operation code from an async request
 * and routes it to one of three kinds of work: a sync, an add or remove call, or a local query.
 * The result comes back as a Record, a list of Records, a Boolean, an error string or null. Sync
 * methods call an endpoint and accept the reply only when status is "200" and error is empty, then
 * write each JSON array through a per-table save helper. Static helpers build the query strings,
 * and a recently viewed list persists in per-event preferences.
 */
package app.agenda.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.provider.Settings;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.JsonParser2;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;

import app.db.TapcrowdDatabase;
import reactive.TaskRunner;
import k9.AsyncOperation;
import session.UserSession;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncOperation, so a background runner hands work in through handleRequest and
 * receives whatever Object the chosen method returns.
 */
public class AgendaSyncService implements AsyncOperation {

    /**
     * Class-wide context taken at class load and replaced by every constructor call; the static
     * preference, attendee and registrant helpers all read it.
     */
    private static Context context = TCApplication.getInstance().getApplicationContext();
    /**
     * Device identifier read once at class load; getRegistrantId returns it when local storage is
     * configured or no registrant is logged in.
     */
    static String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    public static String checkinTag ="CHEKIN";
    public static  String chatTag ="CHAT";
    public static  String speakerTag ="SPEAKER";
    /**
     * This clause refers to the aliases sp and tr and to the metavalues and tagsv2 tables, which
     * only getSearchSessionsQuery joins. That query ends with a dangling AND, so it needs a
     * condition such as this one appended. The text is matched literally as '%word%'.
     */
    public static  String sessionSearchClause=
            "(" +
                    "sessions.name LIKE '%word%' " +
                    "OR  sessions.description LIKE '%word%' " +
                    "OR sp.firstname LIKE '%word%' " +
                    "OR sp.name LIKE '%word%' " +
                    "OR tr.name LIKE '%word%' " +
                    "OR locations.name LIKE '%word%' " +
                    "OR sessiongroups.name LIKE '%word%'" +
                    "OR tagsv2.tag LIKE '%word%' " +
                    "OR metavalues.value LIKE '%word%') ";

    /**
     * Starts with AND and names only meetings columns, so it can only follow a meetings query that
     * already has a WHERE, such as getMeetingsQuery.
     */
    public static  String meetingSearchClause=
            "AND (meetings.name LIKE '%word%' " +
                    "OR meetings.description LIKE '%word%' " +
                    "OR meetings.location LIKE '%word%')";

    /**
     * Shared in-memory list of up to five recent session ids, oldest first, kept by
     * addRecentSession. It starts empty in each process and is not reloaded from preferences here,
     * so the first addRecentSession after a restart overwrites the saved list.
     */
    public static  LinkedList<String> recentSessionIds = new LinkedList<>();


    /**
     * Overwrites the static context, so the most recently constructed instance decides which
     * context every static helper uses.
     */
    public AgendaSyncService(Context context){
        AgendaSyncService.context = context;
    }

    /**
     * Read each time a query string is built, so a query reflects the event that is current when
     * it is built, not when it runs.
     */
    private static String getEventId()
    {
        return SessionManager.getInstance().getEventId();
    }

    /**
     * Produces "<hour>h<etime>" with the hour turned into 24-hour form. Only the text before the
     * first "h" in stime is parsed as the hour, and etime supplies everything after the "h" once
     * its AM or PM suffix is removed. stime must contain "h" with a number before it, or substring
     * and parseInt throw.
     */
    public static String formatTime(String stime, String etime)
    {
        String returnTime ="";
        // PM branch example: stime "3h PM" and etime "30 PM" are stripped to "3h" and "30", hour 3
        // becomes 15, and the result is "15h30".
        if(stime.contains(" PM"))
        {
            stime = stime.replace(" PM", "");
            etime = etime.replace(" PM", "");


            int iHour = Integer.parseInt(stime.substring(0,stime.indexOf("h")));

            // Noon must stay 12 rather than become 24, so only hours 1 to 11 are shifted. Hour 0
            // is also left unchanged.
            if(iHour > 0 && iHour != 12)
                iHour = iHour + 12;
            else if(iHour == 12)
                iHour = 12;

            // PM results are not zero-padded, unlike the AM branch below.
            returnTime =  iHour + "h" + etime;

        }
        else
        {
            // Only etime loses " AM" here. stime keeps it so the midnight check below can still
            // see it, and the hour parse ignores it because it stops at "h".
            etime = etime.replace(" AM", "");


            int iHour = Integer.parseInt(stime.substring(0,stime.indexOf("h")));

            // Midnight: "12h AM" gives hour 0, which the padding below turns into "00h...". A 12
            // with no AM or PM suffix stays 12.
            if(iHour == 12 && stime.contains(" AM"))
                iHour = 0;

            // Pads single-digit hours, e.g. stime "9h AM" with etime "05 AM" gives "09h05".
            if(iHour <10)
                returnTime = "0" + iHour  + "h" + etime;
            else
                returnTime = iHour  + "h" + etime;

        }
        return returnTime;

    }

    /**
     * Lists the current event's top-level, non-meeting sessions, where parentid is 0 or NULL. Each
     * row carries group, location and premium data plus three correlated subqueries: speaker names
     * as "firstname name" joined by ", ", speaker ids, and track colours. Speakers are ordered by
     * surname and first name ignoring case, and tracks by numeric sortorder descending then name.
     * ismyagenda is 1 when a myagenda row exists. DISTINCT collapses the repeats that the
     * sessiontracks join creates, because none of its columns are selected. The event id is
     * concatenated into the text at build time.
     */
    public static String getSessionsQuery() {
        return "SELECT DISTINCT sessiongroups.name AS groupname,\n" +
                "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n" +
                " sessions.endtime, sessions.date, \n" +
                " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n" +
                " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n" +
                " (SELECT GROUP_CONCAT(id,',') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakerids,\n" +
                "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n" +
                " FROM sessions  \n" +
                " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n" +
                " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" +
                "LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" +
                " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" +
                " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid='" + getEventId() + "'\n" +
                " AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND sessions.meeting = 0 ";
    }

    /**
     * Upserts each speaker by id: if a row with that id is found it is updated, otherwise one is
     * inserted. A null array gives zero iterations. Any exception for one element is logged, and
     * the loop continues with the next.
     */
    private void saveSpeakers(JSONArray speakerArray) {

        int count = speakerArray == null ? 0 : speakerArray.length();

        for (int i = 0; i < count; i++) {
            try {
                // optJSONObject returns null for an entry that is not an object. The next
                // optString call then throws, and the catch reduces that entry to a log line.
                JSONObject speakerObj = speakerArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", speakerObj.optString("id"));
                values.put("eventid", speakerObj.optString("eventid"));
                values.put("company", speakerObj.optString("company"));
                // A present, non-null "lastname" is stored in the name column in preference to
                // "name". The session queries sort speakers by that column.
                if (speakerObj.has("lastname") && !speakerObj.isNull("lastname"))
                    values.put("name", speakerObj.optString("lastname"));
                else
                    values.put("name", speakerObj.optString("name"));
                values.put("function", speakerObj.optString("function"));
                values.put("imageurl", speakerObj.optString("imageurl"));
                values.put("description", speakerObj.optString("description"));
                // JSON "order" is stored as SpeakerOrder. optString yields "" for missing keys, so
                // a field absent from the response overwrites the stored value with an empty
                // string on update.
                values.put("SpeakerOrder", speakerObj.optString("order"));
                values.put("loggingpath", speakerObj.optString("loggingpath"));
                values.put("Email", speakerObj.optString("email"));
                values.put("registrantid", speakerObj.optString("registrantid"));
                values.put("allowspeakerrating", speakerObj.optString("allowspeakerrating"));
                values.put("allowspeakerreview", speakerObj.optString("allowspeakerreview"));
                values.put("firstname", speakerObj.optString("firstname"));

                // This lookup decides between update and insert. A Record without an "id" key
                // means no match. A null result would throw here and be caught as an error for
                // this speaker.
                Record r = TapcrowdDatabase.queryFirstRowWithArg("speakers", "id", speakerObj.optString("id"));
                if (r.hasKey("id")) {
                    TapcrowdDatabase.updateRows("speakers", values, "id=?", new String[]{speakerObj.optString("id")});
                } else {
                    TapcrowdDatabase.insertRow("speakers", values);
                }

            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda Speakers", "Error while updating or inserting Speakers table " + ex.getMessage());
            }
        }
    }




    /**
     * Sends the request's parameters to myagenda/remove. On success it deletes the local myagenda
     * rows for the session and returns a Record with ismyagenda "0". On an API error it returns a
     * Record with ismyagenda "1" plus the error text. If there is no response or the body does not
     * parse, it returns null.
     */
    private Object removeFromAgenda(AgendaRequestObject agendaObject) {
        // The request goes out with a copy of the parameter list; the lookup loop below reads the
        // original list.
        List<ParcelableNameValuePair> postParams = new ArrayList<ParcelableNameValuePair>(agendaObject.getParams());

        String sidToRemove = "";

        List<ParcelableNameValuePair> params = agendaObject.getParams();
        // Kept apart from the removed id: it is echoed back as sessionIdToAdd only when non-empty,
        // letting the caller pair this removal with another session.
        String sessionId = agendaObject.getSessionId();

        // The session to remove is the value of the first parameter named "sessionid" in any
        // letter case. If there is none it stays "", and the delete and analytics calls below
        // receive "".
        for (ParcelableNameValuePair nVP : params) {
            if (nVP.getName().equalsIgnoreCase("sessionid")) {
                sidToRemove = nVP.getValue();
                break;
            }
        }


        InputStream jsonResponse = ApiClient.callApi("myagenda/remove", postParams, agendaObject.needsAuth());

        if (jsonResponse != null)
        {
            JSONObject json = JsonParser2.parse(jsonResponse);

            String status = "";
            String error = "";

            if (json != null) {

                status = json.optString("status");
                error = json.optString("error");

                Record r = new Record();

                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        if (json.optString("data") != null) {

                            // The Record carries id and ismyagenda, the same keys the session list
                            // queries produce, so a caller can patch a displayed row in place.
                            r.values.put("id", sidToRemove);
                            r.values.put("ismyagenda", "0");

                            if (!StringUtils.isEmpty(sessionId))
                                r.values.put("sessionIdToAdd", sessionId);

                        }
                    } catch (Exception ex) {
                        AppConfig2.Logger.log("REMOVE AGENDA", "Error while parsing MY AGENDA REMOVE  " + ex.getMessage());
                    }

                    // Runs after the success check even if building the Record failed. A failed
                    // delete is only logged, so a success Record can be returned while the local
                    // row remains.
                    try {
                        TapcrowdDatabase.deleteRows("myagenda", "sessionid", sidToRemove);
                    } catch (Exception ex) {
                        AppConfig2.Logger.log("REMOVE AGENDA", "Error while updating db MY AGENDA REMOVE " + ex.getMessage());
                    }


                    // Analytics are recorded only on the success path.
                    Tracker.Analytics.trackEvent("removepersprog", "session", sidToRemove);
                    return r;
                } else {
                    // On an API error the session is reported as still in the agenda (ismyagenda
                    // "1"), with the server's error string under errormessage.
                    AppConfig2.Logger.log("REMOVE AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
                    r = new Record();
                    r.values.put("id", sidToRemove);
                    r.values.put("ismyagenda", "1");
                    r.values.put("errormessage", error);
                    return r;
                }
            }
        }
        // null means no response or an unparsable body, which the caller can tell apart from an
        // error Record.
        return null;
    }

    /**
     * Returns the comma-joined ids that saveRecentAgenda stored for the current event, or "" if
     * nothing has been stored for that event.
     */
    public static String getRecentAgenda() {
        SharedPreferences prefs = UserSession.getPreferences(context, SessionManager.getInstance().getEventId());

        if (prefs.contains("recentagenda"))
            return prefs.getString("recentagenda", null);

        return "";
    }
    /**
     * Inserts session–track links that are not yet stored. Existing pairs are left alone, and
     * links absent from the response are not removed. The id column takes the session id, so all
     * tracks of one session share one id value.
     */
    private void saveSessionTracks(JSONArray sessionTracksArray) {

        int count = sessionTracksArray == null ? 0 : sessionTracksArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject sessionTracksObj = sessionTracksArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", sessionTracksObj.optString("sessionid"));
                values.put("sessionid", sessionTracksObj.optString("sessionid"));
                values.put("trackid", sessionTracksObj.optString("trackid"));

                // existsRow looks for the (trackid, sessionid) pair.
                if (!existsRow(sessionTracksObj.optString("trackid"), sessionTracksObj.optString("sessionid"), "sessiontracks"))
                    TapcrowdDatabase.insertRow("sessiontracks", values);

            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda sessiontracks", "Error while updating or inserting sessiontracks table " + ex.getMessage());
            }
        }
    }

    /**
     * Body of the task built by getFetchTask. It requests meetings for the current event without
     * authentication and saves them through saveMeetings. It returns "complete" when data was
     * saved and otherwise falls through to return errorText.
     */
    private String fetchMeetings() throws Exception {
        String status = null;
        String errorText = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));

            InputStream jsonResponse = ApiClient.callApi("meeting/get", postParams, false);
            JSONObject json = null;

            if (jsonResponse != null)
                json = JsonParser2.parse(jsonResponse);

            if (json != null) {

                status = json.optString("status");
                errorText = json.optString("error");

                if (status.equalsIgnoreCase("200") && errorText.equalsIgnoreCase("")) {
                    try {
                        JSONObject data = json.optJSONObject("data");

                        if (data != null) {
                            JSONArray meeting_array = data.optJSONArray("meetings");
                            saveMeetings(meeting_array);
                            return "complete";
                        }
                    } catch (Exception e) {
                        AppConfig2.Logger.log(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
                    }
                } else {
                    AppConfig2.Logger.log("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + errorText);
                }
            }
        } catch (Exception ex) {

        }
        // Reached for an API error (the server's error text), a success without a data object ("",
        // since the error field was empty), or no response, no parse, or an exception (null).
        return errorText;
    }

    /**
     * Joins the ids with commas and no trailing comma: [a, b, c] becomes "a,b,c", and an empty
     * list becomes "". The string is stored under "recentagenda" in the current event's
     * preferences.
     */
    public static void saveRecentAgenda(LinkedList<String> recentsessionids) {

        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < recentsessionids.size(); i++) {
            if (i < recentsessionids.size() - 1) {
                ids.append(recentsessionids.get(i));
                ids.append(",");
            } else
                ids.append(recentsessionids.get(i));
        }
        SharedPreferences prefs = UserSession.getPreferences(context, SessionManager.getInstance().getEventId());
        // commit writes synchronously, so the calling thread waits for the disk write.
        prefs.edit().putString("recentagenda", ids.toString()).commit();
    }
    /**
     * Full agenda refresh from myagenda/get. On success it clears myagenda, then writes, in order,
     * agenda entries, sessions, session groups, tracks, session–track links, locations, speakers
     * and speaker–session links. It returns TRUE when data was written and FALSE on an API error,
     * a missing data object or an exception. It returns null when there is no response.
     */
    private Object syncMyAgenda(AgendaRequestObject agendaObject) {
        List<ParcelableNameValuePair> postParams = new ArrayList<ParcelableNameValuePair>(agendaObject.getParams());
        InputStream jsonResponse = ApiClient.callApi("myagenda/get", postParams, agendaObject.needsAuth());

        if (jsonResponse != null)
        {
            JSONObject json = JsonParser2.parse(jsonResponse);

            String status = "";
            String error = "";

            if (json != null) {
                status = json.optString("status");
                error = json.optString("error");

                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        // The clear happens before the data check and with no column or value
                        // given. A success reply without a data object therefore still runs the
                        // clear and then returns FALSE.
                        TapcrowdDatabase.deleteRows("myagenda", null, null);

                        if (data != null) {
                            JSONArray array = data.optJSONArray("myagenda");
                            // Each save helper treats a missing array as empty and catches errors
                            // per element, so one bad section does not stop the ones after it.
                            saveMyAgenda(array);
                            array = data.optJSONArray("sessions");
                            saveSessions(array);

                            array = data.optJSONArray("sessiongroups");
                            saveSessionGroups(array);
                            array = data.optJSONArray("tracks");
                            saveTracks(array);
                            array = data.optJSONArray("sessiontracks");
                            saveSessionTracks(array);
                            array = data.optJSONArray("locations");
                            saveLocations(array);

                            array = data.optJSONArray("speakers");
                            saveSpeakers(array);
                            array = data.optJSONArray("speaker_sessions");
                            saveSpeakerSessions(array);
                            return Boolean.TRUE;
                        }
                    } catch (Exception ex) {
                        AppConfig2.Logger.log("My Agenda ", "Error while updating or inserting myagenda table " + ex.getMessage());
                    }
                }
            }
            return Boolean.FALSE;
        }
        return null;
    }
    /**
     * Reports whether a link row exists for the pair, where rowval is the track id for
     * "sessiontracks" or the speaker id for "speaker_session". Only those two table names build a
     * query. The cursor is closed on both the found and not-found paths.
     */
    private  boolean existsRow(String rowval,String sessionid,String tablename)
    {
        String query = "";
        String[] args = null;
        if ( tablename.equalsIgnoreCase("sessiontracks")) {
            query = "Select * from sessiontracks where trackid = ? and sessionid = ?";
            args = new String[]{rowval, sessionid};
        } else if ( tablename.equalsIgnoreCase("speaker_session")) {
            query = "Select * from speaker_session where speakerid = ? and sessionid = ?";
            args = new String[]{rowval, sessionid};
        }

        Cursor cur = TapcrowdDatabase.getDatabase().rawQuery(query,args);
        if(cur != null)
        {
            if(cur.moveToNext())
            {
                cur.close();
                return true;
            }
            cur.close();
        }
        return false;
    }

    /**
     * Upserts session groups by id. JSON "order" is stored as order_value.
     */
    private void saveSessionGroups(JSONArray sessionGroupsArray) {

        int count = sessionGroupsArray == null ? 0 : sessionGroupsArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject sessionGroupsObj = sessionGroupsArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", sessionGroupsObj.optString("id"));
                values.put("eventid", sessionGroupsObj.optString("eventid"));
                values.put("name", sessionGroupsObj.optString("name"));
                values.put("order_value", sessionGroupsObj.optString("order"));

                Record r = TapcrowdDatabase.queryFirstRowWithArg("sessiongroups", "id", sessionGroupsObj.optString("id"));
                if (r.hasKey("id"))
                    TapcrowdDatabase.updateRows("sessiongroups", values, "id=?", new String[]{sessionGroupsObj.optString("id")});
                else
                    TapcrowdDatabase.insertRow("sessiongroups", values);


            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda sessiongroup", "Error while updating or inserting sessiongroups table " + ex.getMessage());
            }
        }
    }
    /**
     * Hands each session object to DataCache.saveRow for the sessions table. A failing element is
     * skipped without logging.
     */
    private void saveSessions(JSONArray sessionsArray) {

        int count = sessionsArray == null ? 0 : sessionsArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject sessionObj = sessionsArray.optJSONObject(i);
                DataCache.saveRow("sessions", sessionObj);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * True when any stored session, from any event since the query has no event filter, has
     * registrationrequired '1'. Only the first row is examined.
     */
    public static boolean hasRegistrationSessions()
    {

        SQLiteDatabase db = TapcrowdDatabase.getDatabase();
        Cursor cur = db.rawQuery("Select * from sessions where registrationrequired='1'",null);
        if(cur != null)
        {
            if(cur.moveToNext())
            {
                cur.close();
                return true;

            }
            cur.close();
        }
        return false;

    }

	/**
	 * Adds a persprog row tying the session or meeting to the current attendee, marked origin
	 * "api" so the clear at the start of the next saveMeetings run covers it.
	 */
	private void insertProgramEntry(JSONObject sessionObj) {
		ContentValues values = new ContentValues(); 
		values.put("sessionid",sessionObj.optString("id"));
		values.put("eventid",sessionObj.optString("eventid"));
		values.put("attendeeid", UserSession.getAttendeeId(context));
		values.put("origin", "api"); 
		
		TapcrowdDatabase.insertRow("persprog", values);
	}
    /**
     * Upserts locations by id, including their map id and x/y position.
     */
    private void saveLocations(JSONArray locationsArray) {

        int count = locationsArray == null ? 0 : locationsArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject locationsObj = locationsArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", locationsObj.optString("id"));
                values.put("eventid", locationsObj.optString("eventid"));
                values.put("name", locationsObj.optString("name"));
                values.put("mapid", locationsObj.optString("mapid"));
                values.put("xpos", locationsObj.optString("xpos"));
                values.put("ypos", locationsObj.optString("ypos"));
                values.put("sortorder", locationsObj.optString("sortorder"));

                Record r = TapcrowdDatabase.queryFirstRowWithArg("locations", "id", locationsObj.optString("id"));
                if (r.hasKey("id"))
                    TapcrowdDatabase.updateRows("locations", values, "id=?", new String[]{locationsObj.optString("id")});
                else
                    TapcrowdDatabase.insertRow("locations", values);


            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda locations", "Error while updating or inserting locations table " + ex.getMessage());
            }
        }
    }

    /**
     * Parses dateTime with the caller's pattern and reformats it as abbreviated month name,
     * unpadded day and four-digit year joined by hyphens. Both formatters use the default locale,
     * so the month name follows the device language.
     */
    public static String reformatDate(String dateTime, String oldFormat) {
        DateFormat inputFormat = new SimpleDateFormat(oldFormat);
        Date date = null;
        try {
            date = inputFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMM-d-yyyy");
        String correctDate = timeFormat.format(date);

        return correctDate;
    }

    /**
     * Keeps at most five distinct ids in insertion order. When the list is full, a new id evicts
     * the oldest, e.g. [a,b,c,d,e] plus f gives [b,c,d,e,f]. An id already present is not moved to
     * the end. The list is saved after every call, even when it did not change.
     */
    public static void addRecentSession(String sessionId) {
        if (recentSessionIds.size() < 5) {
            if (!recentSessionIds.contains(sessionId))
                recentSessionIds.add(sessionId);
        } else if (recentSessionIds.size() == 5) {

            if (!recentSessionIds.contains(sessionId)) {
                recentSessionIds.removeFirst();
                // After removeFirst the size is 4, so index 4 appends at the end.
                recentSessionIds.add(4, sessionId);
            }
        }
        saveRecentAgenda(recentSessionIds);
    }
    /**
     * Multiplies by the system display density and truncates, e.g. 10 dp at density 2.75 gives 27
     * px. Resources.getSystem needs no app context.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }



    /**
     * Picks the registrant id that myagenda rows are filtered by, from the current event's
     * agendasettings row. storelocally "1" gives the device id. "0", or no setting at all (the
     * default stays "0"), gives the logged-in registrant id, falling back to the device id. Any
     * other value, or a null setting, gives "".
     */
    public static String getRegistrantId() {
        Record r = TapcrowdDatabase.queryFirstRowWithArg("agendasettings", "eventid", SessionManager.getInstance().getEventId());

        String storeLocally = "0";
        if (r != null && r.hasKey("storelocally"))
            storeLocally = r.getString("storelocally");

        if (storeLocally != null) {
            if (storeLocally.equalsIgnoreCase("1")) {
                return androidId;
            } else if (storeLocally.equalsIgnoreCase("0")) {
                return UserSession.getRegistrantId(context) == null ? androidId : UserSession.getRegistrantId(context);
            }
        }
        return "";
    }

    /**
     * Search base query. Unlike getSessionsQuery it has no parentid filter, and it also joins
     * speakers (sp), tracks (tr), tags and metavalues of type url, text or html, so search can
     * match on them. It adds a NULL meetingstatus column and an unaliased date(startdate).
     * DISTINCT collapses the many repeats these joins create. The text ends with "AND ", so a
     * condition must be appended before it is run.
     */
    public static String getSearchSessionsQuery() {
        return  "SELECT DISTINCT sessiongroups.name AS groupname,\n" +
                "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n" +
                " sessions.endtime, sessions.date, \n" +
                " premium.tableId AS premium,premium.extraline as extraline,locations.name AS locationname, \n" +
                " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n" +
                "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate),case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n" +
                " FROM sessions  \n" +
                " LEFT OUTER JOIN metavalues ON metavalues.parentId == sessions.id AND metavalues.parentType == 'session' AND (metavalues.type=='url'OR metavalues.type=='text'OR metavalues.type=='html')\n " +
                " LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == sessions.id AND tagsv2.itemtype == 'session' \n " +
                " LEFT OUTER  JOIN speaker_session ON sessions.id=speaker_session.sessionid \n " +
                " LEFT OUTER JOIN speakers sp ON sp.id == speaker_session.speakerid\n" +
                " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n" +
                " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" +
                " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" +
                " LEFT OUTER JOIN tracks tr ON tr.id == sessiontracks.trackid\n" +
                " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" +
                " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid=='"+getEventId()+"'\n" +
                "  AND sessions.meeting = 0 AND ";

    }

	/**
	 * Replaces this event's API-created persprog rows with those in the response. Each meeting is
	 * saved into both sessions and meetings. A meeting gets one persprog row per participant, or a
	 * single row for the current attendee when it has no participants. One try wraps the whole
	 * loop, so the first failure stops every later meeting, unlike the per-item catch in the other
	 * save helpers.
	 */
	private void saveMeetings(JSONArray meeting_array) {
		try {            
            // The column argument carries an extra origin condition, so only rows this sync writes
            // with origin "api" for the current event are cleared, and rows from other origins are
            // kept.
            TapcrowdDatabase.deleteRows("persprog", "origin == 'api' AND eventid", getEventId());

            // A null array throws here after the clear has run, leaving the event with no API
            // persprog rows.
            int count = meeting_array.length();
            
            for (int i = 0; i < count; i++) {
                JSONObject myAgendaObj = meeting_array.getJSONObject(i);
                
                DataCache.saveRow("sessions", myAgendaObj);
                DataCache.saveRow("meetings", myAgendaObj);

                if (myAgendaObj.has("participants")) {
                    JSONArray participants = myAgendaObj.optJSONArray("participants");
                    if (participants != null && participants.length() > 0) {
                        int participantCount = participants.length();

                        for (int j = 0; j < participantCount; j++) {
                            JSONObject participantsObj = participants.optJSONObject(j);
                            ContentValues values = new ContentValues();
                            values.put("sessionid", myAgendaObj.optString("id"));
                            values.put("eventid", myAgendaObj.optString("eventid"));
                            values.put("origin", "api");
                            // getString throws when a participant lacks any of these four fields,
                            // which ends the whole loop through the outer catch.
                            values.put("attendeeid", participantsObj.getString("attendeeid"));
                            values.put("mandatory", participantsObj.getString("mandatory"));
                            values.put("meetingstatus", participantsObj.getString("meetingstatus"));
                            values.put("meetingrole", participantsObj.getString("meetingrole"));

                            TapcrowdDatabase.insertRow("persprog", values);
                            // An embedded attendee object is cached through
                            // DataCache.saveAttendee.
                            if (participantsObj.has("attendee")) {
                                DataCache.saveAttendee(participantsObj.optJSONObject("attendee"), true);
                            }
                        }
                    } else {
                        // An empty participants array is handled like a missing one: a single
                        // entry for the current attendee.
                        insertProgramEntry(myAgendaObj);
                    }
                } else
                    insertProgramEntry(myAgendaObj);
            }
        } catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
    /**
     * Runs the request's own SQL and returns one Record per row. If a row's date is empty and it
     * has a startdate column, a date is derived: startdate is parsed as year-month-day
     * hours:minutes:seconds and written back as day/month/year. A query that fails to compile is
     * logged and gives an empty list.
     */
    private Object queryAgendaSessions(AgendaRequestObject agendaObject) {
        Cursor cursor = null;

        List<Record> ls = new ArrayList<Record>();
        try {
            SQLiteDatabase db = TapcrowdDatabase.getDatabase();
            cursor = db.rawQuery(agendaObject.getQuery(), null);
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig2.Logger.log("App Crash Due to wrong Query:-- ", agendaObject.getQuery());
        }

        if (cursor != null) {
            // The first row is read by this moveToNext, so the loop is a do/while and the first
            // row is not skipped.
            if (cursor.moveToNext()) {

                do {
                    Record r = new Record(cursor);
                    String stime = r.getString("starttime");
                    String etime = r.getString("endtime");
                    // getMyAgendaQuery aliases date(startdate) as stdate but still returns
                    // sessions.*, so a startdate column is usually present for this check.
                    if (StringUtils.isEmpty(r.getString("date")) && r.hasKey("startdate")) {
                        String startDate = r.getString("startdate");
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date date = null;
                        try {
                            date = inputFormat.parse(startDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String correctDate = timeFormat.format(date);
                        r.values.put("date", correctDate);
                    }
                    ls.add(r);
                }

                while (cursor.moveToNext());

            }
            // The cursor is closed once all rows are copied into Records; the returned list does
            // not depend on it.
            cursor.close();
        }
        return ls;
    }
    /**
     * Like getSessionsQuery, but inner-joins myagenda filtered by the current registrant. Only
     * sessions in that registrant's agenda appear, so ismyagenda is always 1. Child sessions are
     * included because there is no parentid filter. The extra columns match getMeetingsQuery's
     * names and order. Building the string calls getRegistrantId, which reads the database.
     */
    public static String getMyAgendaQuery() {
        return  "SELECT DISTINCT sessiongroups.name AS groupname,\n" +
                "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n" +
                " sessions.endtime, sessions.date, \n" +
                " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n" +
                " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n" +
                "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate) AS stdate,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n" +
                " FROM sessions  \n" +
                "  JOIN myagenda ON sessions.id=myagenda.sessionid \n" +
                " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" +
                " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" +
                " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" +
                " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid='" + getEventId() + "'AND" +
                " myagenda.registrantid='" + getRegistrantId() + "'\n AND " +
                " sessions.meeting = 0 ";
    }

    /**
     * Inserts speaker–session links not already stored, matched on the (speakerid, sessionid)
     * pair. Links absent from the response are kept.
     */
    private void saveSpeakerSessions(JSONArray speakerArray) {

        int count = speakerArray == null ? 0 : speakerArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject speakerObj = speakerArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("speakerid", speakerObj.optString("speakerid"));
                values.put("sessionid", speakerObj.optString("sessionid"));

                if (!existsRow(speakerObj.optString("speakerid"), speakerObj.optString("sessionid"), "speaker_session"))
                    TapcrowdDatabase.insertRow("speaker_session", values);

            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda speaker_session", "Error while updating or inserting speaker_session table " + ex.getMessage());
            }
        }
    }
    /**
     * Like fetchMeetings, but uses the request's parameters and auth flag. It returns an empty
     * Record on a "200" reply, even when data is missing or saving failed. It returns the error
     * string on an API error and null when there is no usable response, so callers must check the
     * result's type.
     */
    private Object syncMeetings(AgendaRequestObject agendaObject) {
        List<ParcelableNameValuePair> postParams = new ArrayList<ParcelableNameValuePair>(agendaObject.getParams());
        List<ParcelableNameValuePair> params = agendaObject.getParams();

        InputStream jsonResponse = ApiClient.callApi("meeting/get", postParams, agendaObject.needsAuth());

        if (jsonResponse != null) {
            JSONObject json = JsonParser2.parse(jsonResponse);

            String status = "";
            String error = "";

            if (json != null) {

                status = json.optString("status");
                error = json.optString("error");

                Record r = new Record();

                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data = json.optJSONObject("data");

                        if (data != null) {
                            JSONArray meeting_array = data.optJSONArray("meetings");
                            saveMeetings(meeting_array);
                        }
                    } catch (Exception e) {
                        AppConfig2.Logger.log(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
                    }
                    return r;
                } else {
                    AppConfig2.Logger.log("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);
                    return error;
                }

            }
        }
        return null;
    }

    /**
     * Upserts tracks by id. color and sortorder feed the trackscolor column, which orders tracks
     * by sortorder+0, a numeric cast of the stored text.
     */
    private void saveTracks(JSONArray tracksArray) {
        int count = tracksArray == null ? 0 : tracksArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject tracksObj = tracksArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", tracksObj.optString("id"));
                values.put("eventid", tracksObj.optString("eventid"));
                values.put("name", tracksObj.optString("name"));
                values.put("color", tracksObj.optString("color"));
                values.put("sortorder", tracksObj.optString("sortorder"));
                Record r = TapcrowdDatabase.queryFirstRowWithArg("tracks", "id", tracksObj.optString("id"));
                if (r.hasKey("id"))
                    TapcrowdDatabase.updateRows("tracks", values, "id=?", new String[]{tracksObj.optString("id")});
                else
                    TapcrowdDatabase.insertRow("tracks", values);
            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda tracks", "Error while updating or inserting tracks table " + ex.getMessage());
            }
        }
    }

    /**
     * Runs the request's SQL and returns every row as a Record with no date derivation. A failing
     * query is logged and yields an empty list.
     */
    private Object queryRawList(AgendaRequestObject agendaObject) {
        Cursor cursor = null;
        List<Record> list = new ArrayList<Record>();
        try {
            SQLiteDatabase db = TapcrowdDatabase.getDatabase();
            cursor = db.rawQuery(agendaObject.getQuery(), null);
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig2.Logger.log("App Crash Due to wrong Query:-- ", agendaObject.getQuery());
        }

        if (cursor != null) {
            if (cursor.moveToNext()) {

                do {

                    list.add(new Record(cursor));

                }
                while (cursor.moveToNext());

            }
            cursor.close();
        }
        return list;
    }

    /**
     * Meetings of the current event for which the current attendee has a persprog row whose status
     * ends in "onfirmed". SQLite's LIKE ignores ASCII case, so either capitalisation of the first
     * letter matches. The NULL columns line the result up with the session queries' column names.
     * The attendee and event ids are concatenated at build time.
     */
    public static String getMeetingsQuery() {
        return " Select NULL AS \"groupname\", NULL AS \"groupid\", meetings.*, meetings.starttime, meetings.endtime, meetings.date, NULL AS premium, NULL AS extraline,NULL AS locationname, NULL AS speakernames, NULL as trackscolor, meetings.meetingstatus, date(meetings.startdate) AS stdate, NULL AS ismyagenda " +
                "from meetings JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='" + UserSession.getAttendeeId(context) + "' where meetings.eventid=='" + getEventId() + "'";
    }

    /**
     * Add a session of the event to 'my agenda' list.
     */
    private Object addToAgenda(AgendaRequestObject agendaObject) {
        // Sends the parameters to myagenda/add. On success it writes the local myagenda row from
        // the server's reply and returns a Record with ismyagenda "1". On an API error it returns
        // ismyagenda "0" with the server's error and message. It returns null when there is no
        // parseable response.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(agendaObject.getParams());
        String sidToAdd = "";
        InputStream jsonResponse = ApiClient.callApi("myagenda/add", postParams, agendaObject.needsAuth());

        // The parameter value is only a fallback; a success reply with a data object replaces it
        // with the server's sessionid.
        for (NameValuePair nVP : postParams) {
            if (nVP.getName().equalsIgnoreCase("sessionid")) {
                sidToAdd = nVP.getValue();
                break;
            }
        }

        if (jsonResponse != null)
        {
            JSONObject json = JsonParser2.parse(jsonResponse);

            String status = "";
            String error = "";

            if (json != null)
            {
                status = json.optString("status");
                error = json.optString("error");
                Record r = new Record();
                ContentValues values = new ContentValues();

                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {

                    try {
                        JSONObject data = json.optJSONObject("data");

                        if (data != null) {
                            String objectId = data.optString("id");
                            String regId = data.optString("registrantid");
                            // The server's own sessionid, row id and registrantid fill the row
                            // that is stored locally.
                            sidToAdd = data.optString("sessionid");

                            r.values.put("id", sidToAdd);
                            r.values.put("ismyagenda", "1");

                            values.put("id", objectId);
                            values.put("sessionid", sidToAdd);
                            values.put("registrantid", regId);
                        }
                    } catch (Exception e) {
                        AppConfig2.Logger.log("ADD AGENDA", "Error while parsing MY AGENDA ADD  " + e.getMessage());
                    }

                    try {

                        // Matched on sessionid, not on the server row id, so adding a session that
                        // is already stored updates its row instead of adding a second one.
                        Record record = TapcrowdDatabase.queryFirstRowWithArg("myagenda", "sessionid", sidToAdd);
                        if (!record.hasKey("id")) {
                            TapcrowdDatabase.insertRow("myagenda", values);
                        } else {
                            TapcrowdDatabase.updateRows("myagenda", values, "sessionid=?", new String[]{sidToAdd});

                        }
                    } catch (Exception ex) {
                        AppConfig2.Logger.log("ADD AGENDA", "Error while updating db MY AGENDA ADD " + ex.getMessage());
                    }

                    // Analytics are recorded only on the success path.
                    Tracker.Analytics.trackEvent("addpersprog", "session", sidToAdd);

                    return r;
                } else {
                    AppConfig2.Logger.log("ADD AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
                    // The reply's "message" field is passed to the caller alongside the error
                    // text.
                    String message = json.optString("message");
                    r = new Record();
                    r.values.put("id", sidToAdd);
                    r.values.put("ismyagenda", "0");
                    r.values.put("errormessage", error);
                    r.values.put("message", message);
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Sends the parameters to myprogram/sessionAvailability and copies each returned isfull value
     * onto the local session with the same id. It returns null on every path, so callers see the
     * change only by querying again. A missing field throws and stops the remaining items.
     */
    private Object updateSessionAvailability(AgendaRequestObject agendaRequestObject) {

        List<ParcelableNameValuePair> postParams = new ArrayList<ParcelableNameValuePair>(agendaRequestObject.getParams());

        InputStream jsonResponse = ApiClient.callApi("myprogram/sessionAvailability", postParams, agendaRequestObject.needsAuth());

        if (jsonResponse != null)
        {
            JSONObject json = JsonParser2.parse(jsonResponse);

            String status = "";
            String error = "";

            if (json != null) {
                status = json.optString("status");
                error = json.optString("error");

                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONArray data = json.optJSONArray("data");

                        if(data != null){
                            for(int i = 0; i < data.length(); i++){
                                JSONObject session =  data.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                values.put("isfull", session.getString("isfull") );
                                TapcrowdDatabase.updateRows("sessions", values, "id=?", new String[]{session.getString("id")});
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Upserts agenda entries by server row id, whereas addToAgenda matches on sessionid.
     * syncMyAgenda clears the table first, so in that flow each entry is inserted.
     */
    private void saveMyAgenda(JSONArray myAgendaArray)
    {
        int count = myAgendaArray == null ? 0 : myAgendaArray.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject myAgendaObj = myAgendaArray.optJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", myAgendaObj.optString("id"));
                values.put("sessionid", myAgendaObj.optString("sessionid"));
                values.put("registrantid", myAgendaObj.optString("registrantid"));
                Record r = TapcrowdDatabase.queryFirstRowWithArg("myagenda", "id", myAgendaObj.optString("id"));
                if (r.hasKey("id"))
                    TapcrowdDatabase.updateRows("myagenda", values, "id=?", new String[]{myAgendaObj.optString("id")});
                else
                    TapcrowdDatabase.insertRow("myagenda", values);
            } catch (Exception ex) {
                AppConfig2.Logger.log("My Agenda ", "Error while updating or inserting myagenda table " + ex.getMessage());
            }
        }
    }

    /**
     * Casts every request to AgendaRequestObject and routes by operation code; several codes share
     * a handler. An unlisted code returns null.
     */
    @Override
    public Object handleRequest(AsyncInputOperations operation) {
        AgendaRequestObject requestObject = (AgendaRequestObject) operation.getRequest();
        Object result = null;

        switch (operation.getOperation()) {
            case 100024:
            case 100025:
            case 100034:
                // While the agenda cache reports busy the sync is skipped and FALSE is returned,
                // the same value a failed sync gives.
                if(AgendaCache.getInstance().isBusy())
                    result = Boolean.FALSE;
                else
                    result = syncMyAgenda(requestObject);
                break;
            case 100020:
                result = addToAgenda(requestObject);
                break;
            case 100021:
                result = removeFromAgenda(requestObject);
                break;
            // These codes run the request's SQL as-is.
            case 100028:
            case 100029:
                result = queryRawList(requestObject);
                break;
            // These codes run the request's SQL with the missing-date fill-in.
            case 100019:
            case 100026:
            case 100030:
            case 100031:
                result = queryAgendaSessions(requestObject);
                break;
            case 100027:
                result = syncMeetings(requestObject);
                break;
            case 100032: {
                result = updateSessionAvailability(requestObject);
                break;
            }
        }
        return result;
    }

    public void startMeetingSync(Context context) {
        // Starts a new thread on each call when the device is online; offline calls do nothing.
        if (NetworkUtils.isOnline())
            new MeetingSyncThread(context).start();
    }public TaskRunner getFetchTask(final Context context){
        // Wraps fetchMeetings as a task, whose value is "complete", the server's error text, or
        // null.
        return TaskRunner.execute(this::fetchMeetings);
    }

    /**
     * Inner thread that repeats fetchMeetings' request and save but returns nothing. status,
     * errorText and responseJson stay on the instance after run, and saving goes through the outer
     * instance's saveMeetings.
     */
    public class MeetingSyncThread extends Thread {
        String status = null, errorText = null;
        JSONObject responseJson = null;
        private Context context;

        public MeetingSyncThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // This subclass was not given a Runnable, so Thread.run here has nothing to call.
            super.run();
            try {
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));

                // Uses only the event id and no authentication, like fetchMeetings and unlike
                // syncMeetings.
                InputStream jsonResponse = ApiClient.callApi("meeting/get", postParams, false);

                if (jsonResponse != null)
                    responseJson = JsonParser2.parse(jsonResponse);

                if (responseJson != null) {

                    status = responseJson.optString("status");
                    errorText = responseJson.optString("error");

                    if (status.equalsIgnoreCase("200") && errorText.equalsIgnoreCase("")) {
                        try {
                            JSONObject data = responseJson.optJSONObject("data");

                            if (data != null) {
                                JSONArray meeting_array = data.optJSONArray("meetings");
                                saveMeetings(meeting_array);
                            }
                        } catch (Exception e) {
                            AppConfig2.Logger.log(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
                        }

                    } else {
                        AppConfig2.Logger.log("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + errorText);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }
}
