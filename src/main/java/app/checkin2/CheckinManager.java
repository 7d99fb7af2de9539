/*
 * Records checkins and checkouts of scanned codes against one parent, an event or a session, and
 * decides access from stored checkin settings, sessions, registrants and personal_download rows.
 * It runs those checks only when the device has event data. Each allowed scan becomes an unsynced
 * row in the checkins table with the next numeric id. When online, that id is handed to
 * CheckInManager together with the caller's callback. The counters read the checkins table when
 * event data exists and otherwise read the downloaded checkincount rows that CheckinCountTask
 * keeps up to date. Every query is scoped to the event id held by SessionManager at call time.
 */
package app.checkin2;

import android.content.ContentValues;
import android.content.Context;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DateRangeUtils;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CheckinManager {

    private Context context;
    /**
     * Only "session" takes the session path in checkIn and checkInAfterAccessCheck, and only
     * "event" takes the event branches of the counters; any other value falls to the opposite
     * branch in each.
     */
    private String parentType;
    private String parentId;

    /**
     * In this class onDenied always gets null as its first argument and the scanned code as its
     * second; the third is either a localized label or a result key such as RESULT_ACCESS_DENIED.
     */
    public interface CheckinCallback {
        void onResult(String code, boolean success);

        void onAllowed();

        // access was denied; the last argument tells why
        void onDenied(String code, String eventId, String messageKey);
    }

    public CheckinManager(Context context, String parentType, String parentId) {
        this.context = context;
        // eg: event or session
        this.parentType = parentType;

        this.parentId = parentId;
    }

    /**
     * Ids are stored as numeric strings; an empty table starts at "1".
     */
    private String nextCheckinId() {
        // get max id from checkin
        if (TapcrowdDatabase.countTableRows("checkins") == 0) {
            return "1";
        }

        // The +0 sorts ids as numbers, so with ids "9" and "10" the latest is "10" and the next id
        // is "11"; plain text order would pick "9".
        Record latest = TapcrowdDatabase.queryFirstRowOrdered("checkins", "id +0 DESC");
        // A non-integer id makes this throw NumberFormatException.
        int max = Integer.valueOf(latest.getString("id"));

        // add one and return
        return String.valueOf(max + 1);
    }

    public static String getStartOfToday() {
        Date t = new Date();
        // The zeros and colons are not pattern letters, so they are copied literally; this yields
        // the device's current day at midnight in its default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

        String dateStr = formatter.format(t);
        AppConfig2.logger.debug("FRD_TIME", "Start of today: " + dateStr);

        // The local string is passed through DateRangeUtils.toEventDateTime with the current event
        // id before it is used in queries.
        return DateRangeUtils.toEventDateTime(SessionManager.getInstance().getEventId(), dateStr);
    }

    /**
     * A row that was never sent can simply vanish; one the server already has must stay as a
     * deleted marker so the removal can be sent.
     */
    public static void deleteCheckin(Context context, String id) {
        if (TapcrowdDatabase.queryFirstRowWithArg("checkins", "id", id).getStringOrDefault("synced", "0").equals("0")) {
            // never synced: drop it locally
            TapcrowdDatabase.deleteRows("checkins", "id", id);
        } else {
            // already synced: mark as deleted and sync the deletion
            ContentValues cv = new ContentValues();
            cv.put("deleted", "1");
            // Resetting synced marks the deletion as a pending change for this row.
            cv.put("synced", "0");
            TapcrowdDatabase.updateRowsWhere("checkins", cv, "id == '" + id + "'");
            CheckInManager.deleteCheckIn(context, id);
        }
    }

    /**
     * getCheckedInCount compares against these bounds with strict > and <, so rows stamped exactly
     * at 00:00:00 or 23:59:59 fall outside today.
     */
    public static String getEndOfToday() {
        Date t = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

        String dateStr = formatter.format(t);
        return DateRangeUtils.toEventDateTime(SessionManager.getInstance().getEventId(), dateStr);
    }

    /**
     * Decision order: the percentage time limit applies to sessions only, then the registration
     * restriction, both only when event data exists. An offline device without data but with a
     * percentage set is allowed without saving. Everything else saves a checkin row and then syncs
     * it or reports an offline result.
     */
    public void checkIn(String code, final CheckinCallback callback) {


        // we have access to settings for event
        Record settings = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", SessionManager.getInstance().getEventId());
        // Connectivity is read once here, and both the offline-allow rule and the sync decision
        // below use this value.
        boolean online = NetworkUtils.isOnline();

        boolean registrantRestricted = false;

        if (settings.getStringOrDefault("restrict", "0").equals("1")) {
            registrantRestricted = true;
        }

        boolean percentage = true;

        // A missing setting counts as "0", which means no percentage is set.
        if (settings.getStringOrDefault("sessionlastallowedcheckinpercentage", "0").equals("0")) {
            percentage = false;
        }

        // first of all, do we have data to check?
        boolean hasEventData = DbHelper.tableChecker.hasEventData(context, SessionManager.getInstance().getEventId());

        // check percentage
        if (hasEventData) {

            // we have data.
            // if parent is session then we check if downloads enabed & allowed
            // if parent is event, then we check if registrant allowed or not

            if (parentType.equals("session")) {

                Record session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", parentId);

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // A start or end date that fails to parse skips only the percentage rule, and the
                // restriction checks below still run; a non-numeric limit throws
                // NumberFormatException, which this catch does not handle.
                try {


                    int limit = Integer.parseInt(settings.getStringOrDefault("sessionlastallowedcheckinpercentage", "0"));

                    if (limit > 0) {
                        Date s = df.parse(session.getString("startdate"));
                        Date e = df.parse(session.getString("enddate"));

                        // duration holds the session start in epoch seconds, and the next line
                        // turns it into the session length.
                        long duration = TimeUnit.MILLISECONDS.toSeconds(s.getTime());
                        long sessionDuration = TimeUnit.MILLISECONDS.toSeconds(e.getTime()) - duration;

                        // now we have session duration
                        long currentDurationToSessionEnd = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - duration;

                        // deny once the elapsed time reaches limit percent of the session duration

                        if (currentDurationToSessionEnd >= ((sessionDuration / 100) * limit)) {
                            if (callback != null) {
                                callback.onDenied(null, code, AppConfig.getRawString("checkin_label_access_denied"));
                            }

                            return;
                        }
                    }
                } catch (ParseException ex) {
                    // ignore
                }

                // This uses the session's own restrict flag, not the event setting. It requires a
                // registrant with this scancode plus at least one personal_download row for the
                // event that is not deleted.
                if (session.getStringOrDefault("restrict", "0").equals("1")) {
                    Record registrant = findRegistrantByScancode(code);
                    if (!registrant.has("id")) {
                        callback.onDenied(null, code, "RESULT_INVALID_REGISTRANT");
                        return;
                    }

                    String rid = registrant.getString("id");

                    int number = TapcrowdDatabase.countRows("personal_download", "eventid = ? AND registrantid = ? AND isdeleted = 0", new String[]{SessionManager.getInstance().getEventId(), rid});
                    if (number == 0) {
                        // access denied!
                        callback.onDenied(null, code, "RESULT_ACCESS_DENIED");

                        // do nothing
                        return;
                    }
                }
            } else {
                // Parent is event

                if (registrantRestricted) {
                    // For an event only the existence of a registrant with this scancode is
                    // required.
                    Record match = findRegistrantByScancode(code);
                    if (!match.has("id")) {
                        // result invalid!
                        callback.onDenied(null, code, "RESULT_INVALID_REGISTRANT");

                        return;
                    }

                }
            }

        }
        // if we have no info to decide from, and we are offline and we have a checkin percentage set, permit the action
        if (!online && !hasEventData && percentage) {
            // Reached only when the device is offline, holds no event data and has a percentage
            // set: nothing is saved here, and the callback takes over.
            if (callback != null) {
                callback.onAllowed();
            }
        } else {
            // apparently the checkin is allowed! save it to db
            String checkId = insertCheckin(code);

            // When online, CheckInManager gets the new row id and the callback; when offline, the
            // row stays unsynced and the caller hears onResult(code, false).
            if (online) {
                CheckInManager.checkIn(context, checkId, callback);
            } else if (callback != null) {
                callback.onResult(code, false);
            }
        }
    }

    /**
     * Applies the same restriction checks as checkIn but without the percentage time limit, and
     * saves the scan as a checkout row with insertCheckout.
     */
    public void checkInAfterAccessCheck(String code, final CheckinCallback callback) {
        final String eventid = SessionManager.getInstance().getEventId();
        final Record settings = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", eventid);
        boolean offline = !NetworkUtils.isOnline();

        boolean restrict = false;

        if (settings.getStringOrDefault("restrict", "0").equals("1")) {
            restrict = true;
        }

        boolean hasPercentage = true;
        if (settings.getStringOrDefault("sessionlastallowedcheckinpercentage", "0").equals("0")) {
            hasPercentage = false;
        }

        boolean hasEventdata = DbHelper.tableChecker.hasEventData(context, eventid);

        if (hasEventdata) {

            // we have data.
            // if parent is session then we check if downloads enabed & allowed
            // if parent is event, then we check if registrant allowed or not

            if (parentType.equals("session")) {

                Record session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", parentId);

                if (session.getStringOrDefault("restrict", "0").equals("1")) {

                    if (hasEventdata) {


                        Record registrant = findRegistrantByScancode(code);
                        if (!registrant.has("id")) {
                            callback.onDenied(null, code, "RESULT_INVALID_REGISTRANT");
                            return;
                        }

                        String rid = registrant.getString("id");

                        int number = TapcrowdDatabase.countRows("personal_download", "eventid = ? AND registrantid = ? AND isdeleted = 0", new String[]{SessionManager.getInstance().getEventId(), rid});
                        if (number == 0) {
                            // access denied!
                            callback.onDenied(null, code, "RESULT_ACCESS_DENIED");

                            // do nothing
                            return;
                        }
                    }
                }
            } else {
                // Parent is event

                if (restrict) {
                    Record match = findRegistrantByScancode(code);
                    if (!match.has("id")) {
                        // result invalid!
                        callback.onDenied(null, code, "RESULT_INVALID_REGISTRANT");

                        return;
                    }

                }
            }

        }

        // Unlike checkIn, this offline allowance does not depend on whether event data exists.
        if (offline && hasPercentage) {
            if (callback != null) {
                callback.onAllowed();
            }
        } else {
            // save the checkout to db
            String checkId = insertCheckout(code);

            if (!offline) {
                CheckInManager.checkIn(context, checkId, callback);
            } else {
                callback.onResult(code, false);
            }
        }
    }

    /**
     * Builds an unsynced checkin row for this parent and current event, stores it, and returns its
     * id so a sync call can refer to it.
     */
    public String insertCheckin(String code) {


        long now = new Date().getTime();

        // generate new id
        String id = nextCheckinId();

        ContentValues cv = new ContentValues();

        Record registrant = findRegistrantByScancode(code);
        if (registrant.has("id")) {
            // registrantid is set only when the scancode matches a registrant of the current
            // event; otherwise the column is left out.
            cv.put("registrantid", registrant.getString("id"));
        }

        cv.put("id", id);
        // time holds epoch milliseconds, which checkOutAllRegistrants uses for ordering; the
        // timestamp string below is what the counters and date filters compare.
        cv.put("time", now);
        cv.put("eventid", SessionManager.getInstance().getEventId());
        cv.put("scancode", code);
        cv.put("timestamp", DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("ischeckin", "1");
        cv.put("action", "checkin");
        cv.put("deleted", "0");
        cv.put("synced", "0");
        cv.put("from_downloader", "0");
        cv.put("parenttype", parentType);
        cv.put("parentid", parentId);

        TapcrowdDatabase.insertRow("checkins", cv);

        return id;
    }

    /**
     * Callers test has("id") on the result to tell a match from no match.
     */
    public static Record findRegistrantByScancode(String code) {

        return TapcrowdDatabase.queryFirstRow("registrant", "eventid = ? AND scancode = ?", new String[]{SessionManager.getInstance().getEventId(), code});
    }

    public static Record findRegistrantById(String id) {
        return TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", id);
    }

    /**
     * Writes the same columns as insertCheckin, with ischeckin "0" and action "checkout", and uses
     * the same id sequence.
     */
    public String insertCheckout(String code) {

        long now = new Date().getTime();

        // generate new id
        String id = nextCheckinId();

        ContentValues cv = new ContentValues();

        Record registrant = findRegistrantByScancode(code);
        if (registrant.has("id")) {
            cv.put("registrantid", registrant.getString("id"));
        }

        cv.put("id", id);
        cv.put("scancode", code);
        cv.put("time", now);
        cv.put("eventid", SessionManager.getInstance().getEventId());
        cv.put("timestamp", DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("ischeckin", "0");
        cv.put("action", "checkout");
        cv.put("deleted", "0");
        cv.put("synced", "0");
        cv.put("from_downloader", "0");
        cv.put("parenttype", parentType);
        cv.put("parentid", parentId);

        TapcrowdDatabase.insertRow("checkins", cv);

        return id;
    }

    /**
     * Checks if the given scancode is checked in for this parent
     *
     * @return <b>true</b> if the latest action is a <b>checkin</b><br>
     * <b>false</b> otherwise
     */
    public boolean isCheckedIn(String code) {
        // Takes the newest row by id for this parent and scancode, so the most recent action
        // decides.
        Record row = TapcrowdDatabase.queryFirstRowWhere("checkins", "parenttype = '" + parentType + "' AND parentid = '" + parentId + "' AND scancode", code, "id DESC");

        // With no matching row, the default "checkout" makes the answer false.
        if (row.getStringOrDefault("action", "checkout").equals("checkin")) {
            return true;
        }
        return false;
    }

    public int getCheckinCount() {
        // with event data, count from checkins table
        // otherwise, get value from downloaded counts

        String eventId = SessionManager.getInstance().getEventId();
        if (DbHelper.tableChecker.hasEventData(context, eventId)) {

            if (parentType.equals("event")) {
                // Count unique checkins per registrant and date
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?", new String[]{eventId, "checkin", parentType, parentId}, "checkins.registrantid , date(datetime(timestamp))");
            } else {
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?", new String[]{eventId, "checkin", parentType, parentId}, "checkins.registrantid , date(datetime(timestamp))");
            }
        } else {
            // downloaded counts
            if (parentType.equals("event")) {
                // Without event data, event totals are the checkincount row whose sessionid is
                // null, and parentId is matched as the event id; a missing row or value yields 0.
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("checkincount", "0"));
            } else {
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid", parentId).getStringOrDefault("checkincount", "0"));
            }
        }
    }

    public int getCheckoutCount() {
        // with event data, count from checkins table
        // otherwise, get value from downloaded counts

        String eventId = SessionManager.getInstance().getEventId();
        if (DbHelper.tableChecker.hasEventData(context, eventId)) {
            if (parentType.equals("event")) {
                // Count unique checkouts per registrant and date
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?", new String[]{eventId, "checkout", parentType, parentId}, "checkins.registrantid , date(datetime(timestamp))");
            } else {
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?", new String[]{eventId, "checkout", parentType, parentId}, "checkins.registrantid , date(datetime(timestamp))");
            }
        } else {
            // downloaded counts
            if (parentType.equals("event")) {
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("checkoutcount", "0"));
            } else {
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid", parentId).getStringOrDefault("checkoutcount", "0"));
            }
        }
    }

    public int getCheckedInCount() {
        if (DbHelper.tableChecker.hasEventData(context, SessionManager.getInstance().getEventId())) {
            String eventId = SessionManager.getInstance().getEventId();
            if (parentType.equals("event")) {
                // Grouped per registrant, MAX(timestamp) makes SQLite take the action from that
                // registrant's newest row, so only registrants whose last action is a checkin are
                // counted. For an event, only today's rows take part; for a session, all rows do.
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND timestamp > ? AND timestamp < ? AND parenttype = ? AND parentid = ?", new String[]{eventId, getStartOfToday(), getEndOfToday(), parentType, parentId}, "checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ");
            } else {
                // Example: a registrant who checked in and later out is not counted, while one who
                // checked out and back in is.
                return TapcrowdDatabase.countRowsOrdered("checkins", "eventid = ? AND parenttype = ? AND parentid = ?", new String[]{eventId, parentType, parentId}, "checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ");
            }
        } else {
            if (parentType.equals("event")) {
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("incount", "0"));
            } else {
                return Integer.parseInt(TapcrowdDatabase.queryFirstRowWithArg("checkincount", "sessionid", parentId).getStringOrDefault("incount", "0"));
            }
        }

    }

    /**
     * Adds a checkout row for everyone whose latest action on this parent is a checkin. Only when
     * the device has no event data is the bulk checkout also sent through
     * CheckInManager.checkoutAll.
     */
    public void checkOutAllRegistrants() {
        // insert new checkout for all records (the last ones must be checkins...
        // So cycle through last checkin/outs for every scancode/registrantid
        String query = "SELECT * FROM checkins WHERE parenttype = '" + parentType + "' AND parentid = '" + parentId + "' GROUP BY registrantid, (CASE WHEN registrantid IS NULL THEN scancode END) HAVING MAX(timestamp) AND action = 'checkin' ORDER BY time DESC";
        for (Record checkins : TapcrowdDatabase.rawQueryAll(query)) {
            String scanCode;
            if (checkins.has("scancode")) {
                scanCode = checkins.getString("scancode");
            } else {
                // Rows without a scancode value fall back to the scancode stored on their
                // registrant.
                scanCode = findRegistrantById(checkins.getString("registrantid")).getString("scancode");
            }

            // Blank codes get no checkout row.
            if (!StringUtils.isBlank(scanCode)) {
                insertCheckout(scanCode);
            }
        }

        if (!DbHelper.tableChecker.hasEventData(context, SessionManager.getInstance().getEventId())) {
            CheckInManager.checkoutAll(context, parentType, parentId);
        }
    }

    /**
     * Does nothing; the instance holds no resources.
     */
    public void release() {
    }
}
