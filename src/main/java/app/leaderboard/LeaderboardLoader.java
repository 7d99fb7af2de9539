/*
 * Fetches an event's leaderboard and single registrants from the API and caches them in the
 * LeaderBoard and registrant tables through TapcrowdDatabase. When there is no network, the
 * response is empty, or the status is not "200", it answers from those tables. fetchLeaderboard
 * sends the registrant id, the event id and, for a non-negative offset, a 25-row page request. On
 * success it upserts the rows with saveEntries and returns the same JSON parsed by parseEntries;
 * otherwise loadNearbyEntries builds a page from the cache. fetchRegistrant upserts through
 * saveRegistrant and answers from the cache through loadRegistrant, with the event id read from
 * SessionManager on each call.
 */
package app.leaderboard;

import android.content.ContentValues;
import android.content.Context;

import app.db.TapcrowdDatabase;
import com.tapcrowd.app.utils.ApiClient;
import static com.tapcrowd.app.utils.AppConfig2.Logger;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import session.UserSession;

public class LeaderboardLoader {
  /**
   * Builds a cached page for the event: the podium rows (positions 1 to 3) first, then a second
   * slice chosen by from and the user's stored position, appended in position order. A null or
   * empty podium result is returned as is, and no second slice is read then. A from below 0 means
   * no page was asked for. eventId is pasted into the SQL unquoted, so it must be a value SQLite
   * reads as a literal, such as a number.
   */
  private List<Record> loadNearbyEntries(int from, String userId,
            String eventId) {
        List<Record> entries = TapcrowdDatabase.rawQueryAll("SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                + eventId + " AND Position IN " + "(1,2,3)"
                + " ORDER BY " + "Position" + " ASC");
        if (entries != null && !entries.isEmpty()) {
            // sqlFrom records where the second slice starts; 3 means right after the podium, which
            // the empty-slice check below treats as a first page.
            int sqlFrom = 3;
            List<Record> entriesSecond = null;
            // With no page offset and a known user, the slice is centred on that user's row in
            // this event.
            if (from < 0 && !StringUtils.isEmpty(userId)) {
                // The user's own row is read with bound arguments, and its Position picks the
                // window.
                Record current = TapcrowdDatabase.queryFirstRow("LeaderBoard",
                        "eventid = ? AND RegistrantId = ?", new String[]{eventId, userId});
                String sqlQuery = null;
                if (current != null && current.hasKey("Position")) {
                    try {
                        String position = current.getString("Position");
                        int intPosition = Integer.valueOf(position);
                        // There are three windows, all after the podium and capped at 25 rows. A
                        // podium user (1 to 3) gets positions from 4 onward. Above 13 the window
                        // is position ±10, e.g. 20 gives 10 to 30 and 14 gives 4 to 24, so it
                        // never reaches back into the podium. From 4 to 13 it runs from 4 to
                        // position+10, e.g. 8 gives 4 to 18.
                        if (4 > intPosition)
                            sqlQuery = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                                    + eventId
                                    + " AND "
                                    + "Position"
                                    + " > "
                                    + 3
                                    + " ORDER BY "
                                    + "Position"
                                    + " ASC LIMIT 25";
                        else if (13 < intPosition)
                            sqlQuery = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                                    + eventId
                                    + " AND "
                                    + "Position"
                                    + " BETWEEN "
                                    + (intPosition - 10)
                                    + " AND "
                                    + (intPosition + 10)
                                    + " ORDER BY "
                                    + "Position" + " ASC LIMIT 25";
                        else
                            sqlQuery = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                                    + eventId
                                    + " AND "
                                    + "Position"
                                    + " BETWEEN 4  AND "
                                    + (intPosition + 10)
                                    + " ORDER BY "
                                    + "Position" + " ASC LIMIT 25";
                    } catch (NumberFormatException ne) {
                        // Reached when Position is not a number; the user cannot be placed, so the
                        // first 10 rows after the podium are shown instead.
                        sqlQuery = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                                + eventId
                                + " AND "
                                + "Position"
                                + " > "
                                + 3
                                + " ORDER BY "
                                + "Position" + " ASC LIMIT 10";
                    }
                } else
                    sqlQuery = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                            + eventId
                            + " AND "
                            + "Position"
                            + " > "
                            + 3
                            + " ORDER BY "
                            + "Position" + " ASC LIMIT 10";
                // If the user has no stored row or no Position, the query falls back to the first
                // 10 rows after the podium. A null result returns the podium alone below.
                entriesSecond = TapcrowdDatabase.rawQueryAll(sqlQuery);
            } else {
                String sqlQuery = "";
                // Here from below 0 means no user id is known, so only the first 10 rows after the
                // podium are shown.
                if (from < 0)
                    sqlQuery += "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                            + eventId
                            + " AND "
                            + "Position"
                            + " > "
                            + 3
                            + " ORDER BY " + "Position" + " ASC LIMIT 10";
                else {
                    // Offsets 0 to 3 become 3, so the page starts at position 4 instead of
                    // repeating podium rows; e.g. 0 gives positions from 4, and 30 gives positions
                    // from 31.
                    if (4 > from)
                        from = 3;
                    sqlQuery += "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                            + eventId
                            + " AND "
                            + "Position"
                            + " > "
                            + from
                            + " ORDER BY " + "Position" + " ASC LIMIT 25";
                    // sqlFrom keeps the page start so that an empty result can tell a first page
                    // (3) from a page past the end.
                    sqlFrom = from;
                }

                entriesSecond = TapcrowdDatabase.rawQueryAll(sqlQuery);
                // A null or empty first page returns the podium alone; past the last entry, null
                // keeps the list already shown.
                if (sqlFrom >= 0 && (entriesSecond == null || entriesSecond.isEmpty())) {
                    return sqlFrom > 3 ? null : entries;
                }
            }
            // The slice is appended to the podium list itself, so the returned list holds the
            // podium rows first.
            if (entriesSecond != null)
                entries.addAll(entriesSecond);
            else
                return entries;
        }
        return entries;
    }

    /**
     * Upserts one server page into LeaderBoard for the event inside a single transaction, matching
     * rows first by position and then by registrant. A null array writes no rows, but the empty
     * transaction is still opened and marked successful. A failing entry is logged and skipped
     * while the rest still commit.
     */
    private void saveEntries(JSONArray response, String eventId) {
        int lenght;
        if (response == null) {
            lenght = 0;
        } else {
            lenght = response.length();
        }
        TapcrowdDatabase.beginTransaction();
        try {
            for (int index = 0; index < lenght; index++) {
                try {
                    JSONObject entry;
                    ContentValues values;
                    entry = response.getJSONObject(index);
                    values = new ContentValues();
                    values.put("RegistrantId",
                            entry.optString("registrantid"));
                    values.put("eventid", eventId);
                    values.put("Name", entry.optString("name"));
                    values.put("FirstName",
                            entry.optString("firstname"));
                    values.put("Points", entry.optString("points"));
                    values.put("ImageUrl", entry.optString("imageurl"));
                    values.put("Position",
                            entry.optString("position"));

                    // Looks for a stored row in this event that already holds this entry's
                    // position.
                    Record storedRecord = TapcrowdDatabase.queryFirstRowWithArg("LeaderBoard",
                            "eventid == " + eventId + " AND " + "Position",
                            entry.optString("position"));
                    // If the position is taken and the incoming registrant also has a stored row
                    // elsewhere, that row is deleted first so the registrant is not listed twice,
                    // and then the row at this position is overwritten. Example: R stored at 5
                    // arrives at 3, which S holds; R's row at 5 is removed and row 3 becomes R.
                    if (storedRecord.hasKey("RegistrantId")) {
                        Record registrantRecord = TapcrowdDatabase
                                .queryFirstRowWithArg("LeaderBoard", "eventid == "
                                        + eventId + " AND " + "RegistrantId",
                                        entry.optString("registrantid"));
                        if (registrantRecord.hasKey("RegistrantId")) {
                            String newPosition = storedRecord.getString("Position", "");
                            String oldPosition = registrantRecord.getString("Position", "");
                            // Deletion happens only when both positions are non-empty and differ.
                            // If they match, the registrant already owns this row and it is just
                            // updated.
                            if (!StringUtils.isEmpty(newPosition) && !StringUtils.isEmpty(oldPosition))
                                if (!newPosition.equals(oldPosition)) {
                                    TapcrowdDatabase.deleteWhere(
                                            "LeaderBoard",
                                            "eventid=? AND RegistrantId=?",
                                            new String[]{
                                                    eventId,
                                                    entry.optString("registrantid")});
                                }
                        }
                        TapcrowdDatabase.updateRows(
                                "LeaderBoard",
                                values,
                                "eventid=? AND Position=?",
                                new String[]{eventId,
                                        entry.optString("position")});
                    } else {
                        // If the position is free, the registrant's existing row is moved here by
                        // updating it; otherwise a new row is inserted.
                        storedRecord = TapcrowdDatabase.queryFirstRowWithArg("LeaderBoard",
                                "eventid == " + eventId + " AND "
                                        + "RegistrantId",
                                entry.optString("registrantid"));
                        if (storedRecord.hasKey("RegistrantId"))
                            TapcrowdDatabase.updateRows(
                                    "LeaderBoard",
                                    values,
                                    "eventid=? AND RegistrantId=?",
                                    new String[]{eventId,
                                            entry.optString("registrantid")});
                        else
                            TapcrowdDatabase.insertRow("LeaderBoard", values);
                    }
                } catch (Exception e) {
                    Logger.log("TC: Leaderboard",
                            "Error while parsing leader board details" );
                }
            }
            // Reached even when some entries failed, since each entry catches its own exceptions.
            TapcrowdDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so the transaction is closed even if something
            // escapes the loop.
            TapcrowdDatabase.endTransaction();
        }
    }

    /**
     * Turns the JSON page into Records with the same column names saveEntries writes, without
     * touching the database. The caller therefore gets exactly the server's rows, with no podium
     * merge. Entries that cannot be read as JSON objects are logged and skipped.
     */
    private List<Record> parseEntries(JSONArray jsonArray, String id) {
        List<Record> gifts = new ArrayList<Record>();
        JSONObject gift;
        int length = jsonArray.length();
        for (int index = 0; index < length; index++) {
            try {
                gift = jsonArray.getJSONObject(index);
                Record temp = new Record();
                temp.values.put("RegistrantId",
                        gift.optString("registrantid"));
                temp.values.put("eventid", id);
                temp.values.put("Name", gift.optString("name"));
                temp.values.put("FirstName", gift.optString("firstname"));
                temp.values.put("Points", gift.optString("points"));
                temp.values.put("ImageUrl", gift.optString("imageurl"));
                temp.values.put("Position", gift.optString("position"));
                gifts.add(temp);
            } catch (Exception e) {
                Logger.log("TC : Leaderboard",
                        "Error while parsing leaderboard response : "
                                + e.getMessage());
            }
        }
        return gifts;
    }

    /**
     * Upserts one registrant, looked up by the id argument as event and the JSON id. A null object
     * writes nothing, and any failure is only logged. The stored eventid column is taken from the
     * JSON, not from the argument.
     */
    private void saveRegistrant(JSONObject gift, String id) {
        if (gift == null) {
            return;
        }
        ContentValues values;
        try {
            values = new ContentValues();
            values.put("id", gift.optString("id"));
            values.put("external_id", gift.optString("external_id"));
            values.put("eventid", gift.optString("eventid"));
            values.put("scancode", gift.optString("scancode"));
            values.put("name", gift.optString("name"));
            values.put("firstname", gift.optString("firstname"));
            values.put("description", gift.optString("description"));
            values.put("imageurl", gift.optString("imageurl"));
            values.put("email", gift.optString("email"));
            values.put("phonenr", gift.optString("phonenr"));
            values.put("function", gift.optString("function"));
            values.put("company", gift.optString("company"));
            values.put("address", gift.optString("address"));
            values.put("country", gift.optString("country"));

            Record storedRecord = TapcrowdDatabase.queryFirstRowWithArg("registrant", "eventid == " + id + " AND " + "id",
                    gift.optString("id"));
            if (storedRecord.hasKey("id")) {
                TapcrowdDatabase.updateRows("registrant", values,
                        "eventid=? AND id=?",
                        new String[]{id, gift.optString("id")});
            } else {
                TapcrowdDatabase.insertRow("registrant", values);
            }

        } catch (Exception e) {
            Logger.log("TC: Leaderboard",
                    "Error while parsing registrant details" );
        }
    }

    private Record loadRegistrant(String registrantId) {
        // Matches on id alone, with no event filter.
        Record registrant = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", registrantId);
        return registrant;
    }

    /**
     * Returns the current page, or null on failure. A negative offset sends no offset or limit,
     * and in the cache fallback it means the page centred on the user. A non-negative offset asks
     * for 25 rows, the same page size the cache uses. registrantid is sent only when the user's id
     * is non-empty.
     */
    public List<Record> fetchLeaderboard(Context context, int offset) {
        String response = null;
        Logger.log("TC : Leaderboard", "Loading data with offset : " + offset);
        Record currentUser = UserSession.getCurrentUser(context);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if (!StringUtils.isEmpty(currentUser.getString("id"))) {
            parameters.add(new BasicNameValuePair("registrantid", currentUser.getString("id")));
        }
        parameters.add(new BasicNameValuePair("eventid", SessionManager
                .getInstance().getEventId()));
        if (offset >= 0) {
            parameters.add(new BasicNameValuePair("offset", String
                    .valueOf(offset)));
            parameters.add(new BasicNameValuePair("limit", String
                    .valueOf(25)));
        }
        // With no network, response stays null and the cache answers instead.
        if (NetworkUtils.isNetworkAvailable()) {
            response = ApiClient.post("leaderboard/getresults", parameters, context);
        }
        Logger.log("TC : Leaderboard", "Leaderboard Response : " + response);
        try {
            if (response != null && !response.isEmpty()) {
                final JSONObject rootJSONObject = new JSONObject(response);
                // The status is compared as the string "200". A missing status key throws, which
                // lands in the catch and ends in null.
                if (rootJSONObject.getString("status").equals("200")) {
                    // The page is cached first, and the returned list is then built from the same
                    // JSON rather than read back, so it holds only the server's rows.
                    saveEntries(rootJSONObject.getJSONArray("data"),
                            SessionManager.getInstance().getEventId());
                    return parseEntries(rootJSONObject.getJSONArray("data"),
                            SessionManager.getInstance().getEventId());
                } else {
                    return loadNearbyEntries(offset, currentUser.getString("id"), SessionManager
                            .getInstance().getEventId());
                }
            } else {
                return loadNearbyEntries(offset, currentUser.getString("id"), SessionManager
                        .getInstance().getEventId());
            }
        } catch (Exception e) {
            // Any failure, including one in the cache fallback, is logged and ends in null.
            Logger.log("TC : Leaderboard",
                    "Error while getting loader board data" );
        }
        return null;
    }

    /**
     * Answers from the cache in every path that does not throw. After a "200" response the fresh
     * data is saved first; on other statuses, an empty response or no network, the stored row is
     * returned as is. The method itself returns null only when handling the response throws, e.g.
     * malformed JSON or a missing status or data key.
     */
    public Record fetchRegistrant(final Context context, String registrantId) {
        String response = null;
        List<NameValuePair> apiValues = null;
        apiValues = new ArrayList<NameValuePair>();
        apiValues.add(new BasicNameValuePair("registrantid", registrantId));
        apiValues.add(new BasicNameValuePair("eventid", SessionManager
                .getInstance().getEventId()));
        if (NetworkUtils.isNetworkAvailable()) {
            response = ApiClient.post("registrant/get", apiValues, context);
        }
        if (response != null && !response.isEmpty()) {
            try {
                final JSONObject rootJSONObject = new JSONObject(response);
                if (rootJSONObject.getString("status").equals("200")) {
                    JSONObject userDetails = rootJSONObject
                            .getJSONObject("data");
                    // Passes the session's event id, which is used to look up an existing row.
                    saveRegistrant(userDetails,
                            SessionManager.getInstance().getEventId());
                    // load the user details from db
                    return loadRegistrant(registrantId);
                } else {
                    return loadRegistrant(registrantId);
                }
            } catch (Exception e) {
                Logger.log("TC : Leaderboard",
                        "Error while getting loader board data" );
            }
        } else {
            return loadRegistrant(registrantId);
        }
        return null;
    }
}
