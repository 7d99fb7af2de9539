/*
 * Offers a check-in or check-out toggle for an event or a session, either as a Cell in a container
 * or as an options-menu item. Both entry points pass the same gates first: the CHECKIN feature
 * flag for the event, a logged-in user record holding an id and a scancode, and a self-service
 * setting in the event's checkinsettings row that is not "0". A null sessionId means the event
 * itself is the target; otherwise the session is. That choice sets the CheckinManager type and id,
 * the settings column and the analytics labels. A tap goes to
 * CheckinManager.checkInAfterAccessCheck when the user is already checked in and to checkIn
 * otherwise. The callbacks then record a checkin or checkout event and relabel the control to
 * offer the opposite action.
 */
package app.checkin2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.utils.Tracker;

/**
 * Holds only static entry points and one nested listener and keeps no state of its own, so each
 * call builds a fresh CheckinManager and reads the user record again.
 */
public class CheckinHelper {
    // ------------------------------------------------------------------------
    // Static
    // ------------------------------------------------------------------------

    private static class CheckinClickListener implements View.OnClickListener {
        /**
         * The cell this listener is attached to, whose text and icon are rewritten after each
         * check-in result.
         */
        private Cell cell;
        private FragmentActivity activity;
        /**
         * When sessionId is null the listener targets the event eventId. Otherwise it targets the
         * session sessionId, and eventId plays no part in the check-in.
         */
        private String eventId;
        private String sessionId;
        /**
         * Created on the first show and reused for later taps, so one listener owns at most one
         * dialog.
         */
        private ProgressDialog progressDialog;
        /**
         * When false, both dialog helpers return at once and no dialog is ever created.
         */
        private boolean showProgress;
        /**
         * When true the cell keeps the single icon_checkin image in both states. When false it
         * swaps between ic_checkin and ic_checkout.
         */
        private boolean showCheckinIcon;

        public CheckinClickListener(Cell cell, String eventId, String sessionId, FragmentActivity activity, boolean showProgress, boolean showCheckinIcon) {
            this.cell = cell;
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.activity = activity;
            this.showProgress = showProgress;
            this.showCheckinIcon = showCheckinIcon;
        }

        private void showProgressDialog() {
            if (!showProgress) return;

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
                // Not cancelable, so the user cannot close it while a request runs; it goes away
                // only through dismissProgressDialog.
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        private void dismissProgressDialog() {
            if (!showProgress) return;

            // The null and isShowing checks make repeated calls harmless and skip a dialog that
            // was never created.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onClick(View view) {
            // Disabled first so a second tap cannot start another request. Every path below,
            // including the login redirect and each callback, enables the view again.
            view.setEnabled(false);
            if (!UserSession.isLoggedIn(activity)) {
                redirectToLogin(activity);
                view.setEnabled(true);
                return;
            }

            showProgressDialog();

            final Record record = UserSession.getRecord(activity);
            // Example: a null sessionId with eventId "12" gives CheckinManager(activity, "event",
            // "12"), while sessionId "7" gives ("session", "7").
            final CheckinManager checkinManager = new CheckinManager(activity, sessionId == null ? "event" : "session", sessionId == null ? eventId : sessionId);

            // An already checked-in user goes through checkInAfterAccessCheck and anyone else
            // through checkIn; both branches use the same callback logic.
            if (checkinManager.isCheckedIn(record.getString("scancode"))) {
                checkinManager.checkInAfterAccessCheck(record.getString("scancode"), new CheckinManager.CheckinCallback() {
                    @Override
                    public void onResult(String scancode, boolean checkedIn) {
                        Record eventR = TapcrowdDatabase.queryFirstRowWithArg(sessionId == null ? "events" : "sessions", "id", sessionId == null ? eventId : sessionId);
                        String eventName = eventR.getString("name");

                        // State is read again from the manager after the result rather than taken
                        // from the checkedIn argument, and it picks the analytics action.
                        boolean checkedIn2 = checkinManager.isCheckedIn(record.getString("scancode"));
                        if (checkedIn2) {
                            Tracker.Analytics.track("checkin", StringUtils.isEmpty(sessionId) ? "event" : "session", StringUtils.isEmpty(sessionId) ? eventId : sessionId);
                        } else {
                            Tracker.Analytics.track("checkout", StringUtils.isEmpty(sessionId) ? "event" : "session", StringUtils.isEmpty(sessionId) ? eventId : sessionId);
                        }

                        boolean checkedIn3 = checkinManager.isCheckedIn(record.getString("scancode"));
                        // The label names the next action: a checked-in user sees the check-out
                        // text, and anyone else sees the check-in text.
                        cell.setText(AppConfig.getRawString(checkedIn3 ? "checkin_label_check_out" : "checkin_label_check_in"));
                        if (showCheckinIcon) {
                            cell.setIcon(cell.getResources().getDrawable(R.drawable.icon_checkin), true);
                        } else {
                            cell.setIcon(checkedIn3 ? cell.getResources().getDrawable(R.drawable.ic_checkout) : cell.getResources().getDrawable(R.drawable.ic_checkin), false);
                        }
                        // Dialog and view are released on success too, ending the busy state begun
                        // in onClick.
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onAllowed() {
                        // onAllowed only ends the busy state; the cell text and icon stay as they
                        // were.
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onDenied(String scancode, String result, String message) {
                        // The result code arrives in the message and is replaced by a readable label
                        switch (message) {
                            // Only these codes are mapped; any other message is shown unchanged as
                            // the dialog text.
                            case "RESULT_INVALID_REGISTRANT":
                                message = AppConfig.getRawString("checkin_label_invalid_code");
                                break;
                            case "RESULT_ACCESS_DENIED":
                            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
                                message = AppConfig.getRawString("checkin_label_access_denied");
                                break;
                        }
                        // The dialog carries an empty title, and the busy state ends after the
                        // dialog is shown.
                        OptionDialog.show(activity, false, "", message);
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }
                });
            } else {
                // Same callback behaviour as the branch above, driven by checkIn for a user who is
                // not yet checked in.
                checkinManager.checkIn(record.getString("scancode"), new CheckinManager.CheckinCallback() {
                    @Override
                    public void onResult(String scancode, boolean checkedIn) {
                        Record eventR = TapcrowdDatabase.queryFirstRowWithArg(sessionId == null ? "events" : "sessions", "id", sessionId == null ? eventId : sessionId);
                        String eventName = eventR.getString("name");

                        boolean checkedIn2 = checkinManager.isCheckedIn(record.getString("scancode"));
                        if (checkedIn2) {
                            Tracker.Analytics.track("checkin", StringUtils.isEmpty(sessionId) ? "event" : "session", StringUtils.isEmpty(sessionId) ? eventId : sessionId);
                        } else {
                            Tracker.Analytics.track("checkout", StringUtils.isEmpty(sessionId) ? "event" : "session", StringUtils.isEmpty(sessionId) ? eventId : sessionId);
                        }

                        boolean checkedIn3 = checkinManager.isCheckedIn(record.getString("scancode"));
                        cell.setText(AppConfig.getRawString(checkedIn3 ? "checkin_label_check_out" : "checkin_label_check_in"));
                        if (showCheckinIcon) {
                            cell.setIcon(cell.getResources().getDrawable(R.drawable.icon_checkin), true);
                        } else {
                            cell.setIcon(checkedIn3 ? cell.getResources().getDrawable(R.drawable.ic_checkout) : cell.getResources().getDrawable(R.drawable.ic_checkin), false);
                        }
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onAllowed() {
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onDenied(String scancode, String result, String message) {
                        // The result code arrives in the message and is replaced by a readable label
                        switch (message) {
                            case "RESULT_INVALID_REGISTRANT":
                                message = AppConfig.getRawString("checkin_label_invalid_code");
                                break;
                            case "RESULT_ACCESS_DENIED":
                            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
                                message = AppConfig.getRawString("checkin_label_access_denied");
                                break;
                        }
                        OptionDialog.show(activity, false, "", message);
                        dismissProgressDialog();
                        view.setEnabled(true);
                    }
                });
            }
        }
    }

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    /**
     * Start the Login activity.
     *
     * @param activity Activity
     */
    static void redirectToLogin(Activity activity) {
        // Exposes startLogin within the package so the nested listener can send logged-out users
        // to Login.
        startLogin(activity);
    }

    /**
     * Add a {@link Cell} with the Check-in action to the container if the user is eligible to check-in (is logged in, has an id and has a scan code).
     *
     * @param container Container
     * @param eventId   String
     * @param sessionId String
     * @param activity  Activity
     * @param compact   boolean
     */
    public static void addCheckinCell(ViewGroup container, final String eventId, final String sessionId, final FragmentActivity activity, boolean compact, boolean showProgress, boolean showCheckinIcon) {

        // Each early return below leaves the container untouched, so it keeps whatever visibility
        // it already had.
        if (!FeatureFlags.isEnabled(FeatureFlags.CHECKIN, eventId)) return;

        // A logged-out user yields null. A record without an id or a scancode is also rejected, so
        // no cell appears for it.
        final Record User = UserSession.isLoggedIn(activity) ? UserSession.getRecord(activity) : null;
        if (User == null || !User.has("id")) return;
        if (!User.has("scancode")) return;

        Record event = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", eventId);
        // The column depends on the target: a null sessionId reads selfserviceeventcheckin,
        // otherwise selfservicesessioncheckin. A missing value defaults to "0", which hides the
        // cell.
        String setting = event.getString((sessionId == null) ? "selfserviceeventcheckin" : "selfservicesessioncheckin", "0");

        if (setting.equals("0")) return;

        // The container becomes visible only once every gate has passed.
        container.setVisibility(View.VISIBLE);


        final CheckinManager checkinManager = new CheckinManager(activity, (sessionId == null) ? "event" : "session", (sessionId == null) ? eventId : sessionId);
        // The initial state sets the starting label. In compact mode without showCheckinIcon it
        // also sets the starting icon.
        boolean checkedIn = checkinManager.isCheckedIn(User.getString("scancode", null));

        Cell cell;
        // Compact cells come from createCell; non-compact ones come from createIconCell plus
        // applyDefaultStyle. Every variant except compact-without-showCheckinIcon tints
        // icon_checkin with actionImageOverlayColor.
        if (compact) {
            if (showCheckinIcon) {
                cell = ViewStyler.createCell(container, checkedIn ? AppConfig.getRawString("checkin_label_check_out") : AppConfig.getRawString("checkin_label_check_in"), null, ViewStyler.getIcon(container.getContext(), R.drawable.icon_checkin, AppConfig.getIntValue("actionImageOverlayColor")));
            } else {
                cell = ViewStyler.createCell(container, checkedIn ? AppConfig.getRawString("checkin_label_check_out") : AppConfig.getRawString("checkin_label_check_in"), null, checkedIn ? container.getResources().getDrawable(R.drawable.ic_checkout) : container.getResources().getDrawable(R.drawable.ic_checkin));
            }
        } else {
            cell = ViewStyler.createIconCell(container, checkedIn ? AppConfig.getRawString("checkin_label_check_out") : AppConfig.getRawString("checkin_label_check_in"), null, ViewStyler.getIcon(container.getContext(), R.drawable.icon_checkin, AppConfig.getIntValue("actionImageOverlayColor")));
            ((Cell)cell).applyDefaultStyle();
        }

        // The listener gets the same cell so it can rewrite its text and icon after each result.
        cell.setOnClickListener(new CheckinHelper.CheckinClickListener(cell, eventId, sessionId, activity, showProgress, showCheckinIcon));

        cell.setBackgroundDrawable(ViewStyler.getCellBackground());
    }

    /**
     * Handle clicks on the check-in menu item.
     *
     * @param menuItem  MenuItem
     * @param eventId   String
     * @param sessionId String
     * @param activity  Activity
     */
    public static void handleMenuItemClick(MenuItem menuItem, String eventId, String sessionId, FragmentActivity activity) {
        // 68434 is the id that addCheckinMenuItem assigns, so clicks on any other item are ignored
        // here.
        switch (menuItem.getItemId()) {
            case 68434: {
                // Logged-out users are sent to Login. Otherwise the check-in runs with the menu
                // item passed along, so its title can be updated afterwards.
                if (!UserSession.isLoggedIn(activity)) {
                    startLogin(activity);
                } else {
                    performCheckin(menuItem, eventId, sessionId, activity);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Add a check-in menu item.
     *
     * @param menu     menu
     * @param inflater menu inflater
     * @param eventId  event id
     * @param activity activity
     */
    public static void addCheckinMenuItem(Menu menu, MenuInflater inflater, final String eventId, final String sessionId, final FragmentActivity activity) {

        if (!FeatureFlags.isEnabled(FeatureFlags.CHECKIN, eventId)) {
            return;
        }
        // Besides the gates shared with addCheckinCell, a disabled CHECKIN_DISABLED flag also
        // suppresses the item.
        if (FeatureFlags.isDisabled(FeatureFlags.CHECKIN_DISABLED)) {
            return;
        }

        final Record User;
        if (UserSession.isLoggedIn(activity)) {
            User = UserSession.getRecord(activity.getApplicationContext());
        } else {
            User = null;
        }
        if (User == null || !User.has("id")) {
            return;
        }
        if (!User.has("scancode")) {
            return;
        }

        Record event = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", eventId);
        String setting = event.getString((sessionId == null) ? "selfserviceeventcheckin" : "selfservicesessioncheckin", "0");

        if (setting.equals("0")) {
            return;
        }

        // The size is taken before the item is added, so it counts only items already in the menu.
        int count = menu.size();

        // A session whose meeting field is "1" gets no item; events skip this check.
        if (sessionId != null) {
            Record session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);
            if (session.getString("meeting", "").equals("1")) {
                return;
            }
        }

        final CheckinManager checkinManager = new CheckinManager(activity, (sessionId == null) ? "event" : "session", sessionId != null ? sessionId : eventId);

        // The title reflects the current state, so a checked-in user sees the check-out text.
        MenuItem mI = menu.add(0, 68434, 0, AppConfig.getRawString(checkinManager.isCheckedIn(User.getString("scancode")) ? "checkin_label_check_out" : "checkin_label_check_in"));
        // As the first item, the check-in action is shown in the bar when there is room, with an
        // icon tinted by navigationColor. Otherwise it is added without an icon.
        if (count == 0) {
            mI.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mI.setIcon(ViewStyler.getIcon(activity, R.drawable.ic_checkin, AppConfig.getIntValue("navigationColor")));
        } else {
            mI.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    // ------------------------------------------------------------------------
    // Private
    // ------------------------------------------------------------------------


    private static void startLogin(Activity activity) {
        // Opens Login with the homebutton and restart extras set and request code 0; no result is
        // handled in this class.
        Intent intent = Login.createIntent(activity);
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Assumes a logged-in user, which handleMenuItemClick checks before calling.
     */
    private static void performCheckin(final MenuItem mI, final String eventId, final String sessionId, final FragmentActivity activity) {
        final Record User = UserSession.getRecord(activity);

        final CheckinManager checkinManager = new CheckinManager(activity, (sessionId == null) ? "event" : "session", (sessionId == null) ? eventId : sessionId);

        // Unlike the cell listener, this callback shows no progress dialog and gives no feedback
        // on onAllowed or onDenied.
        CheckinManager.CheckinCallback callback = new CheckinManager.CheckinCallback() {
            @Override
            public void onResult(String scancode, boolean checkedIn) {

                Record event = TapcrowdDatabase.queryFirstRowWithArg((sessionId == null) ? "events" : "sessions", "id", (sessionId == null) ? eventId : sessionId);

                String name = event.getString("name");

                // State is read through the scancode handed to the callback. It picks both the
                // analytics action and the next menu title.
                boolean checkin = checkinManager.isCheckedIn(scancode);
                Tracker.Analytics.track(checkin ? "checkin" : "checkout", StringUtils.isEmpty(sessionId) ? "event" : "session", StringUtils.isEmpty(sessionId) ? eventId : sessionId);

                mI.setTitle(AppConfig.getRawString(checkin ? "checkin_label_check_out" : "checkin_label_check_in"));
            }

            @Override
            public void onAllowed() { }

            @Override
            public void onDenied(String scancode, String result, String message) { }
        };

        // Same routing as the cell: checked-in users go through checkInAfterAccessCheck, and all
        // others go through checkIn.
        if (checkinManager.isCheckedIn(User.getString("scancode"))) {
            checkinManager.checkInAfterAccessCheck(User.getString("scancode"), callback);
        } else {
            checkinManager.checkIn(User.getString("scancode"), callback);
        }

    }

}
