/*
 * Checks, records and, when needed, uploads check-ins and check-outs for an event item or session,
 * writing the outcome into the scan record's values under "result" (and "error" on a server
 * rejection). Both checkIn and checkOut run the same pipeline. They read the event's checkin
 * settings and sync state, and apply access rules only when the event is synced. They then insert
 * a local row through CheckinManager, and either stop with success (synced or offline) or send
 * that row with CheckInManager.performCheckIn and map the returned Bundle's status. The start
 * methods run this work in the background under a single task key, with this fragment as the
 * callback.
 */
package app.checkin;

import android.os.Bundle;

import app.checkin2.CheckInManager;
import app.checkin2.CheckinManager;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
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

/**
 * Abstract fragment that acts as the callback for its own background check-in task; both callback
 * methods are left empty here, so a subclass overrides them to react.
 */
public abstract class CheckInOutHandler extends com.tapcrowd.app.BaseFragment implements BackgroundTaskUtil.TaskCallback {

    /**
     * Every path ends by putting a result string into scanData; any exception is logged and falls
     * through to the final RESULT_FAILED.
     */
    protected void checkIn(String type, String id, Record scanData) {
        try {
            Record checkinSettings = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", SessionManager.getInstance().getEventId());
            // A restrict value of "1" makes non-session scans require a known registrant; any
            // other value or a missing column allows unknown scancodes.
            boolean isCheckinRestricted = checkinSettings.getString("restrict", "0").equals("1");
            boolean isSynced = DbHelper.TableChecker.isSynced(getContext(), SessionManager.getInstance().getEventId());
            // Access rules run only for a synced event; for an unsynced event the scan goes
            // straight to the local insert.
            if (isSynced) {
                if (type.equals("session")) {
                    Record session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", id);

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate, endDate;
                    try {
                        // A percentage of 0 (the default) turns the late cutoff off; a non-numeric
                        // value throws NumberFormatException, which the inner catch does not
                        // handle, so it reaches the outer catch and yields RESULT_FAILED.
                        int lastCheckInPercentage = Integer.parseInt(checkinSettings.getString("sessionlastallowedcheckinpercentage", "0"));
                        if (lastCheckInPercentage > 0) {
                            startDate = df.parse(session.get("startdate"));
                            endDate = df.parse(session.get("enddate"));

                            // convert from milliseconds to seconds
                            long diff = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime());

                            long sessionDuration = TimeUnit.MILLISECONDS.toSeconds(endDate.getTime()) - diff;
                            long currentDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - diff;
                            // Both durations are seconds from the session start. Example: a 7200 s
                            // session with 50 percent gives 7200/100*50 = 3600, so any scan an
                            // hour or more after the start is refused. Because the division
                            // truncates first, a 150 s session gives 1*50 = 50.
                            if (currentDuration >= (sessionDuration / 100) * lastCheckInPercentage) {
                                scanData.values.put("result", "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED");
                                return;
                            }
                        }
                    } catch (ParseException e) {
                        // Do nothing
                    }
                    // A restricted session needs a registrant found by scancode and an undeleted
                    // personal_download row linking that registrant to this session id in the
                    // current event.
                    if (session.getString("restrict", "0").equals("1")) {
                        Record registrant = CheckinManager.findRegistrantByScancode(scanData.get("scancode"));
                        if (!registrant.contains("id")) {
                            scanData.values.put("result", "RESULT_INVALID_REGISTRANT");
                            return;
                        }
                        if (TapcrowdDatabase.countRows("personal_download", "eventid = ? AND registrantid = ?  AND tableid = ? AND isdeleted = 0", new String[]{SessionManager.getInstance().getEventId(), registrant.get("id"), session.get("id")}) == 0) {
                            scanData.values.put("result", "RESULT_ACCESS_DENIED");
                            return;
                        }
                    }
                } else if (isCheckinRestricted && !CheckinManager.findRegistrantByScancode(scanData.get("scancode")).contains("id")) {
                    scanData.values.put("result", "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }
            // The local row is written before any network call, so it is kept even when the upload
            // below fails or throws.
            CheckinManager cm = new CheckinManager(getContext().getApplicationContext(), type, id);
            String currentCheckinId = cm.insertCheckin(scanData.get("scancode"));// insert
            // The server is contacted only when the event is unsynced and a network is available;
            // otherwise the local insert alone counts as success.
            if (isSynced || !NetworkUtils.isNetworkAvailable(getContext())) {
                scanData.values.put("result", "RESULT_CHECK_IN_SUCCESS");
                return;
            }

            Record record = TapcrowdDatabase.queryFirstRowWithArg("checkins", "id", currentCheckinId);
            new CheckInManager();
            Bundle b = CheckInManager.performCheckIn(getContext().getApplicationContext(), currentCheckinId, record);
            if (b == null) {
                if (isSynced)
                    scanData.values.put("result", "RESULT_CHECK_IN_SUCCESS");
                else
                    scanData.values.put("result", "RESULT_FAILED");
                return;
            }
            // A Bundle without a status, or with an empty one, is treated as a failure.
            String status = b.getString("status", "");
            if (StringUtils.isEmpty(status)) {
                scanData.values.put("result", "RESULT_FAILED");
                return;
            }
            // A 200 status is split by the alreadycheckedin flag, which defaults to false, into a
            // repeat scan or a new check-in.
            if ("200".equals(status)) {
                if (b.getBoolean("alreadycheckedin", false))
                    scanData.values.put("result", "RESULT_ALREADY_CHECK_IN");
                else
                    scanData.values.put("result", "RESULT_CHECK_IN_SUCCESS");
                return;
            } else if ("400".equals(status)) {
                scanData.values.put("result", "RESULT_FAILED");
                scanData.values.put("error", b.getString("error"));
                return;
            }
        } catch (Exception e) {
            AppConfig2.Logger.error("CheckIn Search", "Error while doing checkIn : " + e.getMessage());
        }
        scanData.values.put("result", "RESULT_FAILED");
    }

    /**
     * Follows the same steps as checkIn, without the late-percentage cutoff, and writes the row
     * with insertCheckout before sending it through the same performCheckIn call.
     */
    protected void checkOut(String type, String id, Record scanData) {
        try {
            boolean isCheckinRestricted = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", SessionManager.getInstance().getEventId()).getString("restrict", "0").equals("1");
            boolean isSynced = DbHelper.TableChecker.isSynced(getContext(), SessionManager.getInstance().getEventId());
            if (isSynced) {
                if (type.equals("session")) {
                    Record session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", id);
                    if (session.getString("restrict", "0").equals("1")) {
                        Record registrant = CheckinManager.findRegistrantByScancode(scanData.get("scancode"));
                        if (!registrant.contains("id")) {
                            scanData.values.put("result", "RESULT_INVALID_REGISTRANT");
                            return;
                        }
                        // Unlike checkIn, this count does not filter on tableid, so any undeleted
                        // personal_download row for the registrant in this event passes.
                        if (TapcrowdDatabase.countRows("personal_download", "eventid = ? AND registrantid = ? AND isdeleted = 0", new String[]{SessionManager.getInstance().getEventId(), registrant.get("id")}) == 0) {
                            scanData.values.put("result", "RESULT_ACCESS_DENIED");
                            return;
                        }
                    }
                } else if (isCheckinRestricted && !CheckinManager.findRegistrantByScancode(scanData.get("scancode")).contains("id")) {
                    scanData.values.put("result", "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }
            CheckinManager cm = new CheckinManager(getContext().getApplicationContext(), type, id);
            String currentCheckinId = cm.insertCheckout(scanData.get("scancode"));// insert
            if (isSynced || !NetworkUtils.isNetworkAvailable(getContext())) {
                scanData.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                return;
            }
            Record record = TapcrowdDatabase.queryFirstRowWithArg("checkins", "id", currentCheckinId);
            new CheckInManager();
            Bundle b = CheckInManager.performCheckIn(getContext().getApplicationContext(), currentCheckinId, record);
            if (b == null) {
                if (isSynced)
                    scanData.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                else
                    scanData.values.put("result", "RESULT_FAILED");
                return;
            }
            String status = b.getString("status", "");
            if (StringUtils.isEmpty(status)) {
                scanData.values.put("result", "RESULT_FAILED");
                return;
            }
            // Any 200 status counts as a successful check-out; the alreadycheckedin flag is not
            // read here.
            if ("200".equals(status)) {
                scanData.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                return;
            } else if ("400".equals(status)) {
                scanData.values.put("result", "RESULT_FAILED");
                scanData.values.put("error", b.getString("error"));
                return;
            }
        } catch (Exception e) {
            AppConfig2.Logger.error("CheckIn Search", "Error while doing checkOut : " + e.getMessage());
        }
        scanData.values.put("result", "RESULT_FAILED");
    }

    /**
     * Returns without starting anything while a task with this key is running, so repeated scans
     * during an upload are dropped rather than queued. The message is read from the configured raw
     * string and passed to runTask.
     */
    protected void startCheckInOutTask(Object data) {
        if (BackgroundTaskUtil.isTaskRunning("TASK_CHECK_IN_OUT"))
            return;
        BackgroundTaskUtil.runTask(this, this, "TASK_CHECK_IN_OUT", data, AppConfig.getRawString("photosharer_alert_message_uploading"));
    }

    @Override
    public void onTaskProgress(String task) {

    }

    /**
     * Same key, data and message as startCheckInOutTask, so both methods behave the same way.
     */
    protected void startCheckInOutTaskWithMessage(Object data) {
        if (BackgroundTaskUtil.isTaskRunning("TASK_CHECK_IN_OUT"))
            return;
        BackgroundTaskUtil.runTask(this, this, "TASK_CHECK_IN_OUT", data, AppConfig.getRawString("photosharer_alert_message_uploading"));
    }

    @Override
    public void onTaskResult(String task, Object obj) {

    }
}
