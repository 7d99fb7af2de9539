/*
 * Builds and refreshes the attendee's profile screen from local database rows, and lets the user
 * change push and discoverability switches, log out or in, and download a digital pass. On resume,
 * k1 starts a background fetch of the profile from the server and immediately fills the screen
 * from cached data. It fills the screen again once the fetch finishes, so every section clears its
 * container before adding cells. The logout flow runs from showLogoutDialog through the static
 * logout helper to handleLogout, which may ask a second time when content is unsynced. The
 * digital-pass button toggles a popup whose open state is kept in fabClosed and reset by the
 * popup's dismiss listener.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.receiver.NetworkChangeReceiver;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.PassHelper;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringCallback;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.CellBuilder;
import com.tapcrowd.app.views.LoopdTextView;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.RoundedImageView;
import app.callback.TextSink;
import app.checkin2.CheckinHelper;
import app.locale.AppConfig;
import app.contacts.ContactSource;
import app.db.TapcrowdDatabase;
import strings.PassStrings;
import app.push.DiscoverabilityHelper;
import app.push.PushManager;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the callback for background push-setting tasks started with BackgroundTaskUtil.runTask,
 * and as a ContactSource passed to DiscoverabilityHelper.setDiscoverable.
 */
public class MyProfileFragment extends BaseFragment implements BackgroundTaskUtil.TaskCallback, ContactSource {
    private String eventId;
    /**
     * Current user record, reloaded from UserSession in every populateProfile call; a record
     * without "id" hides every section that is only for logged-in attendees.
     */
    private Record registrant;
    private View backgroundDimmer;
    private FloatingActionButton digitalPassButton;
    /**
     * True while the digital-pass popup is hidden; each tap on the button flips it, and the
     * popup's dismiss listener sets it back to true.
     */
    private boolean fabClosed = true;
    /**
     * Kept in a field so the code can detach it before setChecked and reattach it afterwards; a
     * programmatic change then does not start a new push-permission task.
     */
    private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setPushPermission(compoundButton, b);
        }
    };

    /**
     * Forwards each user change of the discoverable switch to DiscoverabilityHelper without a
     * connectivity check, unlike the push switch.
     */
    private CompoundButton.OnCheckedChangeListener discoverableSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            DiscoverabilityHelper.setDiscoverable(H(), MyProfileFragment.this, b);
        }
    };

    /**
     * Set to true after the user confirms logout despite unsynced content, so the next
     * handleLogout call skips the sync check and proceeds.
     */
    private boolean contentSynced;


    /**
     * Tracks the screen view after the base class has handled creation.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        Analytics.trackScreen(this, Analytics.createEvent("90", "list", null));
    }

    //Logout
    @Override
    public void K0(int i, final int i1, Intent intent) {
        // Only a 415 result without an intent is handled here: it builds an intent carrying the
        // event id and a "/launcherId:" link from the arguments, sets 415 on H() and finishes it.
        // This is the same code that handleLogout sets for login-protected events.
        if (i1 == 415 && intent == null) {
            intent = new Intent();
            intent.putExtra("eventid", eventId);
            intent.putExtra("linktomodule", "/launcherId:" + M().getString("launcherid"));
            H().setResult(415, intent);
            H().finish();
        }
        super.K0(i, i1, intent);
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
    }

    /**
     * When the device is offline, a toast appears and the switch is flipped back with its listener
     * detached; reattaching it first would call this method again and loop. When online, the
     * change is tracked and a named background task is queued with the requested state.
     */
    private void setPushPermission(CompoundButton compoundButton, boolean enabled) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(!compoundButton.isChecked());
            compoundButton.setOnCheckedChangeListener(pushSwitchListener);
            return;
        }
        Tracker.Analytics.trackWithValue("pushpermission", "event", SessionManager.getInstance().getEventId(), enabled ? "enabled" : "disabled");
        BackgroundTaskUtil.runTask(MyProfileFragment.this, MyProfileFragment.this, "MyProfileAllowPushTask", enabled);
    }

    /**
     * For a Boolean default, true calls PushManager.enablePush() and false calls
     * PushManager.disablePush(H()), and the call's result is returned; any other default returns
     * null.
     */
    @Override
    public Object getSetting(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            if ((Boolean) defaultValue) {
                return PushManager.enablePush();
            } else {
                return PushManager.disablePush(H());
            }
        }
        return null;
    }


    /**
     * A Boolean false value flips the push switch back to its previous position with the listener
     * detached, so the revert does not queue another task; true or non-Boolean values leave the
     * switch alone.
     */
    @Override
    public void onSettingChanged(String key, Object value) {
        if (value != null && value instanceof Boolean) {
            if (!(Boolean) value) {
                SwitchCompat pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchview);
                pushSwitch.setOnCheckedChangeListener(null);
                pushSwitch.setChecked(!pushSwitch.isChecked());
                pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
            }
        }
    }

    @Override
    public void onSettingSaved(String key, Object success) {

    }

    /**
     * loadProfile runs asynchronously and calls populateProfile again when it finishes, so the
     * direct call below first shows whatever is already stored.
     */
    @Override
    public void k1() {
        super.k1();
        loadProfile();
        Tracker.Analytics.track("launcher", M().getString("launcherid", null));
        populateProfile();
    }

    @Override
    public void onSettingCleared(String key) {

    }

    //region UI Handling

    private void applyHeaderColors() {
        // Skips coloring when s0() returns null; otherwise the header background and its three
        // text views take the configured title colors.
        View root = s0();
        if (root != null) {
            root.findViewById(R.id.header).setBackgroundColor(AppConfig.getIntValue("titleBackgroundColor"));
            ((TextView) root.findViewById(R.id.name)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) root.findViewById(R.id.title)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) root.findViewById(R.id.company)).setTextColor(AppConfig.getIntValue("titleFontColor"));
        }
    }


    //region Populate Profile
    private void showLogoutDialog() {
        // Confirming with "yes" dismisses the dialog and enters logout, which may still show a
        // second dialog about unsynced content.
        ActionDialog.AlertButtonListener listener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(View clickedView, ActionDialog dialog) {
                dialog.dismiss();
                // Proceed with logout
                logout(MyProfileFragment.this);
            }
        };

        OptionDialog.showConfirmDialog(
                H(),
                false,
                "",
                AppConfig.getRawString("profile_alert_message_are_you_sure"),
                AppConfig.getRawString("general_alert_button_yes"),
                AppConfig.getRawString("general_alert_button_no"),
                listener,
                null
        );
    }

    /**
     * Fetches the profile over the network and caches it; whether it succeeds or fails,
     * onPostExecute redraws the screen from local data.
     */
    private void loadProfile() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void[] params) {

                // A null context means the fragment is no longer attached, so no request is sent;
                // onPostExecute still runs populateProfile.
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                Record user = UserSession.getUser(context);
                List<NameValuePair> paramsHttp = new ArrayList<NameValuePair>();
                // The request identifies the user by the session user's "id" and the event by
                // SessionManager's current event id.
                paramsHttp.add(new BasicNameValuePair("registrantid", user.get("id")));
                paramsHttp.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));

                String jsonstring = ApiClient.post("profile/get", paramsHttp, context);
                try {
                    JSONObject o = new JSONObject(jsonstring);
                    // Only a "200" status string saves the "data" object; any other status, bad
                    // JSON or a missing key leaves the cache unchanged.
                    if(o.getString("status").equals("200")){
                        DataCache.saveProfile(o.getJSONObject("data"));
                    } else {
                        o.getString("error");
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so a failed fetch only means the
                    // screen keeps its earlier data.
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the UI thread, where populateProfile can touch views.
            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                populateProfile();
            }
        }.execute();
    }

    /**
     * Can run several times for one view, from k1 and from loadProfile's completion. Each
     * container is therefore emptied before cells are added, and switch listeners are detached
     * while their state is set.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void populateProfile() {
        // The event id comes from the fragment arguments and keys the lookups for the settings and
        // event rows below.
        eventId = M().getString("eventid");
        final Context context = getContext();

        // These three rows are read before the context check, so the digital-pass code is known
        // even when no context is attached.
        final Record myprofilesettings =
                TapcrowdDatabase.queryFirstRowWithArg("myprofilesettings", "eventid", eventId);

        final Record appRecord =
                TapcrowdDatabase.queryFirstRowWithArg("app", "id", AppConfig2.appId);

        Record eventRecord =
                TapcrowdDatabase.queryFirstRowWithArg("events","id",eventId);

        // A non-empty "androiddigitalpass" value on the event row enables the floating pass button
        // further down.
        String androidappcode = eventRecord.get("androiddigitalpass");
        androidDigitalPass = androidappcode;

        if (context != null) {
            registrant = UserSession.getUser(context);



            // Without an "id" the whole header is hidden; otherwise it is filled from the
            // registrant fields and its content description joins first name, name, function and
            // company.
            if (!registrant.has("id")) {
                rootView.findViewById(R.id.header_container).setVisibility(View.GONE);
            } else {
                ViewStyler.applyContentDescription(rootView.findViewById(R.id.header_container), registrant.joinValues("firstname", "name", "function", "company"));

                ((TextView) rootView.findViewById(R.id.name))
                        .setText(registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", ""));

                // Title and company views are hidden when the field is absent, so the header
                // shrinks instead of showing blank lines.
                if (registrant.has("function")) {
                    ((TextView) rootView.findViewById(R.id.title)).setText(registrant.get("function"));
                } else {
                    rootView.findViewById(R.id.title).setVisibility(View.GONE);
                }

                if (registrant.has("company")) {
                    ((TextView) rootView.findViewById(R.id.company)).setText(registrant.get("company"));
                } else {
                    rootView.findViewById(R.id.company).setVisibility(View.GONE);
                }

                RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(R.id.image);
                TextView initialTextView = (TextView) rootView.findViewById(R.id.initial);
                roundedImageView.setContentDescription(AppConfig.getRawString("general_label_image"));
                initialTextView.setContentDescription(AppConfig.getRawString("general_label_image"));


                // A registrant with "imageurl" gets the round photo with a 4-unit white border;
                // otherwise the photo is hidden and the initials view shows
                // DisplayUtils.getInitials of "firstname name", for example of "Ana " when only
                // the first name is Ana.
                if (registrant.has("imageurl")) {
                    roundedImageView.setVisibility(View.VISIBLE);
                    roundedImageView.setBorderWidth(4);
                    roundedImageView.setColor(Color.WHITE);
                    initialTextView.setVisibility(View.GONE);
                    ImageLoader.displayImage(roundedImageView, registrant.getUrl("imageurl", false));
                } else {
                    roundedImageView.setVisibility(View.GONE);
                    initialTextView.setVisibility(View.VISIBLE);
                    initialTextView.setText(DisplayUtils
                            .getInitials(registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", "")));
                }
            }

            // The top menu holds the personal-info cell for logged-in users and, when enabled, the
            // barcode cell.
            LinearLayout topMenuContainer = (LinearLayout) rootView.findViewById(R.id.container_0);
            topMenuContainer.removeAllViews();
            if (registrant.has("id")) {
                // Only visible for logged in attendees
                topMenuContainer.setVisibility(View.VISIBLE);

                Cell personalDataCell = new Cell(context, AppConfig.getRawString("profile_label_personal_info"), true);
                personalDataCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent();
                        Navigator.open(H(), i, Navigator.PERSONAL_INFO, M().getString("title"));
                    }
                });

                topMenuContainer.addView(personalDataCell);
            }

            // The barcode appears only when the event settings have "showbarcode" equal to "1" and
            // the registrant has a scancode; a missing setting counts as "0".
            if (myprofilesettings.getOrDefault("showbarcode", "0").equals("1") && registrant.has("scancode")) {
                topMenuContainer.setVisibility(View.VISIBLE);

                View barcodeLayout = LayoutInflater.from(H()).inflate(R.layout.cell_barcode, topMenuContainer, false);

                ((TextView) barcodeLayout.findViewById(R.id.text)).setText(registrant.get("scancode"));

                // The CODE_128 image is as wide as the display and 84 dp tall, converted to pixels
                // for the current screen.
                int widthPixels = H().getWindowManager().getDefaultDisplay().getWidth();

                ImageView imageView = (ImageView) barcodeLayout.findViewById(R.id.barcode);
                // An encoding failure is only printed; the cell is still added, showing the code
                // as text but no image.
                try {
                    imageView.setImageBitmap(StringCallback.encodeBarcode(registrant.get("scancode"),

                            BarcodeFormat.CODE_128, widthPixels, DisplayUtils.dpToPx(84, H())));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                topMenuContainer.addView(barcodeLayout);
            }

            // The main container is shown and emptied, then ViewStyler.addMetaValues receives this
            // fragment, the registrant id and rootView.
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();

            ViewStyler.addMetaValues(this, "registrantmetavalue", "registrantid", registrant.get("id"), rootView, false);

            container = (LinearLayout) rootView.findViewById(R.id.container_1);
            container.removeAllViews();
            // The interests cell needs a logged-in registrant and "hideattendeesinterests" unset
            // or "0".
            if (registrant.has("id") && myprofilesettings.getOrDefault("hideattendeesinterests", "0").equals("0")) {
                container.setVisibility(View.VISIBLE);
                String interests = "";

                // Names of the registrant's non-deleted interests are joined with ", "; for rows
                // "Music" and "Sport" the hint reads "Music, Sport", and with no rows it is empty.
                for (Record record : TapcrowdDatabase.queryListByColumn("interests", "isdeleted = '0' AND registrantid", registrant.get("id"))) {
                    if (!interests.equals("")) interests += ", ";
                    interests += record.getOrDefault("name", "");
                }

                final View interestsCell =
                        new CellBuilder(context, R.layout.cell_info_data_hint).setText(R.id.text, AppConfig.getRawString("profile_label_interests")).setText(R.id.hint, interests)
                                .withClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.open(H(), new Intent(), Navigator.INTERESTS, AppConfig.getRawString("interests_title_interests"));
                    }
                });
                container.addView(interestsCell);
            }

            // The status cell follows the same rule with "hideattendeestatus" and shows the name
            // of the first non-deleted mood row, or an empty hint.
            if (registrant.has("id") && myprofilesettings.getOrDefault("hideattendeestatus", "0").equals("0")) {
                container.setVisibility(View.VISIBLE);

                Record mood = TapcrowdDatabase.queryFirstRowWithArg("mood", "isdeleted = '0' AND registrantid", registrant.get("id"));
                final View moodCell = new CellBuilder(context, R.layout.cell_info_data_hint).setText(R.id.text, AppConfig.getRawString("profile_label_status")).setText(R.id.hint, mood.getOrDefault("name", ""))
                        .withClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.open(H(), new Intent(), Navigator.STATUS, AppConfig.getRawString("status_title_status"));
                    }
                });
                container.addView(moodCell);
            }

            // Show checkins on profile
            Record checkinsettings = TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", SessionManager.getInstance().getEventId());
            // The check-in cell is added to the same container unless event check-in is disabled
            // in the current event's settings.
            if (checkinsettings.getOrDefault("disableeventcheckin", "0").equals("0")) {
                CheckinHelper.addCheckinCell(container, registrant.get("eventid"), null, H(), false, true, false);
            }

            // Travel details appear only when "traveldetailsenabled" is "1"; otherwise the whole
            // section is hidden.
            if (myprofilesettings.getOrDefault("traveldetailsenabled", "0").equals("1")) {
                rootView.findViewById(R.id.container_2).setVisibility(View.VISIBLE);
                container = (LinearLayout) rootView.findViewById(R.id.container_2);
                container.removeAllViews();
                Cell personalDataCell = new Cell(context, AppConfig.getRawString("profile_action_traveldetails"), ViewStyler.tintedDrawable(H(), R.drawable.icon_travel, AppConfig.getIntValue("actionImageOverlayColor")));
                personalDataCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.open(H(), new Intent(), Navigator.TRAVEL_DETAILS, AppConfig.getRawString("traveldetails_title_traveldetails"));
                    }
                });
                container.addView(personalDataCell);
            } else {
                rootView.findViewById(R.id.container_2).setVisibility(View.GONE);
            }

            // Section 3 is always hidden on this screen.
            rootView.findViewById(R.id.container_3).setVisibility(View.GONE);

            container = (LinearLayout) rootView.findViewById(R.id.container_4);
            // Don't remove the switch
            View swtch = container.findViewById(R.id.switchViewParent);
            // The push switch row is looked up before the container is cleared and added back
            // afterwards; clearing would otherwise remove it together with the old cells.
            container.removeAllViews();

            if (swtch != null) {
                // Accessibility services are told the container is a Switch, so the whole row is
                // announced as a toggle.
                container.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Switch.class.getName());
                    }
                });

                container.addView(swtch);
            }

            Cell myprofilesettings1 = new Cell(context, AppConfig.getRawString("profile_action_settings"), ViewStyler.tintedDrawable(H(), R.drawable.icon_settings, AppConfig.getIntValue("actionImageOverlayColor")));
            myprofilesettings1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("from_my_profile",true);
                    Navigator.open(H(), intent,  Navigator.SETTINGS, AppConfig.getRawString("settings_title_page"));
                }
            });
            // Index 0 places the settings cell above the preserved push switch row.
            container.addView(myprofilesettings1,0);

            container = (LinearLayout) rootView.findViewById(R.id.container_5);
            container.removeAllViews();
            // The privacy cell appears only when the app row has "privacyurl"; tapping it opens
            // the URL in a web view and tracks the URL with the app id.
            if (appRecord.has("privacyurl")) {
                Cell personalDataCell = new Cell(context, AppConfig.getRawString("profile_action_privacy"), ViewStyler.tintedDrawable(H(), R.drawable.icon_privacy, AppConfig.getIntValue("actionImageOverlayColor")));
                personalDataCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String privacyUrl = appRecord.get("privacyurl");
                        Intent i = new Intent();
                        i.putExtra("url", privacyUrl);
                        Navigator.open(H(), i,  Navigator.WEB_VIEW, AppConfig.getRawString("profile_action_privacy"));

                        Tracker.Analytics.trackWithValue("privacy", "app", AppConfig2.appId, privacyUrl);
                    }
                });
                container.addView(personalDataCell);
            }

            // When the plan does not allow discoverability the section is hidden; otherwise the
            // switch shows the stored state before its listener is attached.
            if (!DiscoverabilityHelper.isPlanAllowed()) {
                rootView.findViewById(R.id.container_5b).setVisibility(View.GONE);
            } else {
                boolean discoverable = DiscoverabilityHelper.isDiscoverable(getContext());

                SwitchCompat switchDiscoverable = rootView.findViewById(R.id.switchDiscoverable);
                switchDiscoverable.setChecked(discoverable);
                switchDiscoverable.setOnCheckedChangeListener(discoverableSwitchListener);

                TextView discoverableTextView = (TextView) rootView.findViewById(R.id.switchDiscoverableLabel);
                discoverableTextView.setTextColor(AppConfig.getIntValue("textcolor"));
                discoverableTextView.setContentDescription(AppConfig.getRawString("networking_label_discoverable"));
                discoverableTextView.setText(AppConfig.getRawString("networking_label_discoverable"));
                ((TextView) rootView.findViewById(R.id.switchDiscoverableDescription)).setText(AppConfig.getRawString("networking_label_discoverable_info"));
            }

            // The listener is removed while the stored push state is applied, so redrawing never
            // starts a push-permission task.
            boolean pushSet = PushUtil.isPushEnabled(SessionManager.getInstance().getEventId());
            final SwitchCompat pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchview);
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(pushSet);
            TextView pushTextView = (TextView) rootView.findViewById(R.id.push);
            pushTextView.setTextColor(AppConfig.getIntValue("textcolor"));
            pushTextView.setText(AppConfig.getRawString("profile_action_allow_push"));
            pushSwitch.setOnCheckedChangeListener(pushSwitchListener);

            // An event counts as public only when "permissions" is "public" (the default when
            // missing) and the login mode is neither "loginenabled" nor "private". For example, a
            // public event in "loginenabled" mode still gets the login/logout cell.
            boolean isPublicEvent = eventRecord.getOrDefault("permissions","public").equals("public") && !UserSession.getLoginMode(context).equals("loginenabled")
                    &&!UserSession.getLoginMode(context).equals("private");
            if (!isPublicEvent) {

                container = (LinearLayout) rootView.findViewById(R.id.container_6);
                container.removeAllViews();
                Cell logoutCell;

                // A logged-in user gets a logout cell that opens the confirmation dialog; others
                // get a login cell that starts the login screen for a result.
                if (UserSession.isLoggedIn(H())) {
                    logoutCell = new Cell(context, AppConfig.getRawString("profile_action_logout"), ViewStyler.tintedDrawable(H(), R.drawable.icon_logout, AppConfig.getIntValue("actionImageOverlayColor")));
                    logoutCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestLogout(MyProfileFragment.this);
                        }
                    });

                } else {
                    logoutCell = new Cell(context, AppConfig.getRawString("profile_action_login"), ViewStyler.tintedDrawable(H(), R.drawable.icon_logout, AppConfig.getIntValue("actionImageOverlayColor")));
                    logoutCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = Login.createIntent(getContext());
                            intent.putExtra("homebutton", false);
                            intent.putExtra("restart", true);
                            intent.putExtra("showFinishMenu", true);
                            intent.putExtra("loginFromModule", true);
                            m2(intent, 0);
                        }
                    });
                }

                container.addView(logoutCell);
            } else {
                rootView.findViewById(R.id.container_6).setVisibility(View.GONE);
            }

        }

        // The pass button and dimmer are looked up only here, so the popup code that uses them
        // runs only when a pass code exists.
        if(!TextUtils.isEmpty(androidDigitalPass)) {
            digitalPassButton = (FloatingActionButton) rootView.findViewById(R.id.fabDigitalPass);
            digitalPassButton.setVisibility(View.VISIBLE);

            backgroundDimmer = rootView.findViewById(R.id.background_dimmer);

            // A navbarColor of -1 falls back to navigationColor for the button tint.
            if(AppConfig.getIntValue("navbarColor") == -1)
                digitalPassButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getIntValue("navigationColor")));
            else
                digitalPassButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getIntValue("navbarColor")));

            digitalPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both open and close run 200 ms after the tap, on a Handler created on the UI
                    // thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On opening, the icon switches to the close drawable, the dimmer is
                            // shown and the popup opens; on closing, everything is reverted and
                            // any open popup is dismissed.
                            if(fabClosed){
                                digitalPassButton.setImageDrawable(j0().getDrawable(R.drawable.ic_fab_close));
                                fabClosed = false;
                                backgroundDimmer.setVisibility(View.VISIBLE);
                                // Returning true consumes every touch on the dimmer, which blocks
                                // the content beneath it while the popup is open.
                                backgroundDimmer.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                                showDownloadPopup();
                            }
                            else
                            {
                                digitalPassButton.setImageDrawable(j0().getDrawable(R.drawable.ic_download_badge));
                                fabClosed = true;
                                backgroundDimmer.setVisibility(View.GONE);
                                if(downloadPopup!=null && downloadPopup.isShowing()){
                                    downloadPopup.dismiss();
                                }
                            }

                        }
                    },200);
                }
            });
        }



        applyHeaderColors();
    }

    /**
     * Static entry to handleLogout, used from the dialog listeners, which call it with the outer
     * fragment.
     */
    static void logout(MyProfileFragment myProfileFragment) {
        myProfileFragment.handleLogout();
    }

    /**
     * Recreated on each showDownloadPopup call; the close branch of the button checks it for null
     * before dismissing.
     */
    PopupWindow downloadPopup;

    /**
     * Pass code copied from the event row in populateProfile and handed to
     * PassHelper.downloadPass.
     */
    private String androidDigitalPass;
    /**
     * Runs the same connectivity check and revert as the push switch listener.
     */
    static void handlePushToggle(MyProfileFragment myProfileFragment, CompoundButton compoundButton, boolean b) {
        myProfileFragment.setPushPermission(compoundButton, b);
    }

    /**
     * Opens the yes/no confirmation instead of logging out straight away.
     */
    static void requestLogout(MyProfileFragment myProfileFragment) {
        myProfileFragment.showLogoutDialog();
    }

    /**
     * Static setters and getters for the fragment's logout and pass-button state, each taking the
     * fragment as an explicit argument.
     */
    static void setContentSynced(MyProfileFragment myProfileFragment, boolean b) {
        myProfileFragment.contentSynced = b;
    }

    static void setFabClosed(MyProfileFragment myProfileFragment, boolean b) {
        myProfileFragment.fabClosed = b;
    }

    static FloatingActionButton getDigitalPassButton(MyProfileFragment myProfileFragment) {
        return myProfileFragment.digitalPassButton;
    }

    static View getBackgroundDimmer(MyProfileFragment myProfileFragment) {
        return myProfileFragment.backgroundDimmer;
    }

    static boolean isFabClosed(MyProfileFragment myProfileFragment) {
        return myProfileFragment.fabClosed;
    }

    static String getDigitalPassCode(MyProfileFragment myProfileFragment) {
        return myProfileFragment.androidDigitalPass;
    }
    /**
     * The popup is sized to its content, anchored below the pass button and closable by an outside
     * tap; each close path resets the button through the dismiss listener.
     */
    public void showDownloadPopup() {
        View popupView = Y().inflate(R.layout.dialog_layout, null);

        // Find views
        LoopdTextView tvDownloadPass = popupView.findViewById(R.id.tv_download_pass);
        LoopdTextView tvOpenWallet = popupView.findViewById(R.id.tv_open_wallet);

        // Set text
        tvDownloadPass.setText(PassStrings.get("digital_pass_download"));
        tvOpenWallet.setText(PassStrings.get("digital_pass_open_wallet_android"));

        // A new window is created on every opening and replaces the reference held in
        // downloadPopup.
        downloadPopup = new PopupWindow(H());

        // Calculate width and height based on content
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The view is measured with UNSPECIFIED specs, so the window takes the content's natural
        // size rather than a fixed size.
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();

        downloadPopup.setWidth(width);
        downloadPopup.setHeight(height);
        downloadPopup.setContentView(popupView);
        // Being outside-touchable and focusable lets a tap outside or the back key dismiss the
        // popup, which then fires the dismiss listener.
        downloadPopup.setOutsideTouchable(true);
        downloadPopup.setFocusable(true);
        downloadPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Show popup anchored to the FAB
        downloadPopup.showAsDropDown(digitalPassButton);

        // Restores the download icon, fabClosed and the hidden dimmer whichever way the popup
        // closes, including after a download or wallet tap.
        downloadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                digitalPassButton.setImageDrawable(j0().getDrawable(R.drawable.ic_download_badge));
                fabClosed = true;
                backgroundDimmer.setVisibility(View.GONE);
            }
        });


        // The download callbacks show progressDialog in onReset and cancel it in onFlush or
        // onReplace, each null-checked; both onFlush and onReplace also close the popup.
        tvDownloadPass.setOnClickListener(v -> {
            PassHelper.downloadPass(getContext(), getDigitalPassCode(MyProfileFragment.this), new TextSink() {
                @Override
                public void onReset() {
                    Dialog oo = MyProfileFragment.this.progressDialog;
                    if (oo != null) oo.show();
                }

                @Override
                public void onFlush() {
                    Dialog oo = MyProfileFragment.this.progressDialog;
                    if (oo != null) oo.cancel();
                    downloadPopup.dismiss();
                }

                @Override
                public void onReplace(String error) {
                    downloadPopup.dismiss();
                    Dialog oo = MyProfileFragment.this.progressDialog;
                    if (oo != null) oo.cancel();

                    // An empty error string is replaced with the generic "something wrong" message
                    // before the toast.
                    if ("".equals(error))
                        error = AppConfig.getRawString("general_alert_message_something_wrong");
                    Toast.makeText(H(), error, Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Opening the wallet closes the popup at once, and the dismiss listener resets the button.
        tvOpenWallet.setOnClickListener(v -> {
            PassHelper.openWallet(getContext());
            downloadPopup.dismiss();
        });
    }
    /**
     * Logout is blocked by a confirmation only while neither the contentSynced flag nor
     * NetworkChangeReceiver reports that all content is synced.
     */
    private void handleLogout() {
        if (!contentSynced && !NetworkChangeReceiver.isAllContentSynced(H())) {
            ActionDialog.AlertButtonListener listener = new ActionDialog.AlertButtonListener() {
                @Override
                public void onButtonClick(View clickedView, ActionDialog dialog) {
                    // Marks content as synced and calls logout again, so this second pass goes
                    // straight to the session handling below.
                    dialog.dismiss();
                    // Proceed with logout
                    setContentSynced(MyProfileFragment.this, true);
                    logout(MyProfileFragment.this);
                }
            };
            OptionDialog.showConfirmDialog(
                    H(),
                    false,
                    "",
                    AppConfig.getRawString("profile_alert_message_not_all_content_synced"),
                    AppConfig.getRawString("profile_action_logout"),
                    AppConfig.getRawString("general_alert_button_cancel"),
                    listener,
                    null
            );
        } else { // login-protected events clear the session and return to login, others close the event

            // For "loginenabled" or "private" modes the session is cleared first; then either the
            // BaseLauncher restarts login or H() gets result 415 and finishes.
            if(UserSession.getLoginMode(H()).equals("loginenabled") || UserSession.getLoginMode(H()).equals("private")){
                UserSession.clearSession(H());
                if (H() instanceof BaseLauncher) {
                    ((BaseLauncher) H()).restartLogin(null);
                } else {
                    H().setResult(415);
                    H().finish();
                }
            }else {
                // Other modes keep the session; a BaseLauncher closes the event, anything else
                // gets result 245 and finishes.
                if (H() instanceof BaseLauncher) {
                    ((BaseLauncher) H()).closeEvent();
                } else {
                    H().setResult(245);
                    H().finish();
                }
            }

        }
    }

    //endregion

    @Override
    public View T0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated once and kept across calls, so populateProfile's clearing of each
        // container is what keeps cells from stacking up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_new, container, false);
        } else {
            // A reused view is flagged, and it is detached from its old parent because a view can
            // have only one parent before it is returned again.
            viewReused = true;
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    //endregion
}
