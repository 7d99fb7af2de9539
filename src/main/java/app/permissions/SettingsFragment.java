/*
 * Runs a settings screen that offers language and distance unit pickers, login or logout, a
 * privacy link, discoverability and push toggles, and a digital pass popup behind a floating
 * button. onCreateView inflates the layout once and hands back the same view later.
 * onActivityCreated fills the labels, reads the event id, calls populateViews and binds clicks,
 * and skips that setup when the view is reused. populateViews stores digitalPassCode from the
 * event row, so it must run before the floating button check that reads it. Push switch changes go
 * to a background task named "SettingAllowPushTask", and rejected requests flip the switch back.
 */
package app.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.contacts.ContactSource;
import app.callback.TextSink;
import app.chat.PubNubManager;
import app.db.TapcrowdDatabase;
import app.launcher2.LoginRouter;
import app.locale.AppConfig;
import strings.PassStrings;
import app.push.DiscoverabilityHelper;
import app.push.PushManager;
import session.UserSession;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.receiver.NetworkChangeReceiver;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DistanceUnit;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Extras;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.OptionItem;
import com.tapcrowd.app.utils.PassHelper;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.LoopdTextView;
import com.tapcrowd.app.views.OptionDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.TaskCallback, ContactSource {

    /**
     * Comes from the "eventid" argument, or from the session when the argument is absent. While it
     * is null, languages are read from the app-level "languages" table instead of
     * "eventlanguages".
     */
    private String eventId;

    /**
     * Filled each time showLanguageDialog runs. applyLanguage iterates it, so it holds the rows
     * behind the dialog the user is answering.
     */
    private List<Record> languages;
    /**
     * Set once the user agrees to log out despite unsynced content, so that the re-entrant
     * logout() call skips the sync check. Nothing in this class resets it.
     */
    private boolean syncConfirmed;
    private boolean fromMyProfile;
    private FloatingActionButton digitalPassFab;
    /**
     * Replaced by a new window on each showDigitalPassPopup call. The floating button handler
     * dismisses it when collapsing.
     */
    PopupWindow popupWindow;
    /**
     * Read from the event row's "androiddigitalpass" column in populateViews. The floating button
     * is shown only when this is non-empty.
     */
    private String digitalPassCode;
    /**
     * True while the button shows the download badge and no popup is open. Both the button click
     * and the popup's dismiss listener keep it in step with the icon and the dimmer.
     */
    private boolean fabCollapsed = true;
    private View backgroundDimmer;


    /**
     * Kept as a field so code can detach it and reattach the same instance when it flips the
     * switch itself, as in setPushPermission and onSettingRejected.
     */
    private CompoundButton.OnCheckedChangeListener pushSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setPushPermission(buttonView, isChecked);
                }
            };

    /**
     * Each user toggle of the discoverable switch is passed straight to DiscoverabilityHelper with
     * the new state.
     */
    private CompoundButton.OnCheckedChangeListener discoverableSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DiscoverabilityHelper.setDiscoverable(H(), SettingsFragment.this, isChecked);
                }
            };

    /**
     * Closes progressDialog on success when it is showing. A failure leaves the dialog as it is.
     */
    private PushManager.ProfileCallback dismissListener = new PushManager.ProfileCallback() {
        @Override
        public void onSuccess() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Runnable that saves a chosen language code, such as "zh-Hant", and then leaves the screen.
     * applyLanguage posts it only when the code differs from the current one.
     */
    public class LanguageSaveTask implements Runnable {

        String language;

        public LanguageSaveTask(String language) {
            this.language = language;
        }

        @Override
        public void run() {
            // If H() returns null, nothing is written and the screen stays open.
            if (H() != null) {
                // Write language to pref
                DeviceIds.setPreference(H(), eventId, "language", language);

                TCApplication.reloadEventConfig(H(), eventId);

                // The event's data is synced again from the start, in the new language.
                ContentValues resync = new ContentValues();
                resync.put("timestamp", "0");
                TapcrowdDatabase.updateRows("events", resync, "id = ?", new String[]{eventId});

                // The LANGUAGE_CHANGED extra and result code 415 are set before going back, so
                // they travel with the closing screen.
                Intent intent = new Intent();
                intent.putExtra(Extras.LANGUAGE_CHANGED, true);
                H().setResult(415, intent);
                H().onBackPressed();
            }
        }
    }

    /**
     * Maps a language code to its display string from config. The dashes become underscores first
     * so the Chinese variants can match. Examples: "zh-Hant" becomes "zh_Hant", then "zh_TW", and
     * looks up "lang_zh_TW"; "zh-Hans" becomes "zh"; "en-US" looks up "lang_en_US".
     */
    private String languageKey(String language) {
        String key = language.replace("-", "_")
                .replace("zh_Hans", "zh")
                .replace("zh_Hant", "zh_TW")
                .replace("zh_CN", "zh");
        return AppConfig.getRawString("lang_" + key);
    }

    /**
     * The dialog returns a display label, not a code, so the code is found by running languageKey
     * over each stored row and comparing. If several rows match, the last one wins. If none match,
     * selectedLang stays the current language and nothing is posted.
     */
    private void applyLanguage(int position, String language) {
        String curLang = DeviceIds.getLanguage(H(), eventId);
        String selectedLang = curLang;

        for (Record lang : languages) {
            if (languageKey(lang.get("language")).equals(language)) {
                selectedLang = lang.get("language");
            }
        }
        if (!curLang.equals(selectedLang)) {
            // Posted through s0() rather than run inside the dialog callback.
            s0().post(new LanguageSaveTask(selectedLang));
        }
    }

    /**
     * Finds the unit whose localized label equals the chosen text and stores that unit's
     * toString() as the metric preference. populateViews runs afterwards even when no unit matched
     * or the context was null, so the shown unit label is refreshed either way.
     */
    private void applyMetric(int position, String metric) {
        Context context = getContext();
        if (context != null) {
            for (DistanceUnit unit : DistanceUnit.all()) {
                String unitLabel = unit.getLabel(context);

                if (unitLabel.equals(metric)) {
                    // Write the metric to pref
                    DeviceIds.setMetric(getContext(), unit.toString());

                }
            }
        }
        populateViews();
    }

    /**
     * Reloads the language rows on every open. Only codes found in DeviceIds.supportedLanguages
     * become options, so the option list can be shorter than the languages list. That is why
     * applyLanguage matches by label instead of using the position.
     */
    private void showLanguageDialog() {
        List<OptionItem> options = new ArrayList<>();

        if (eventId == null) {
            languages = TapcrowdDatabase.queryListByColumn("languages", "appid", SessionManager.getInstance().appId);
        } else {
            languages = TapcrowdDatabase.queryListByColumn("eventlanguages", "eventid", eventId);
        }

        for (Record record : languages) {
            // validate that the language is in the list of supported languages
            String key = record.getOrDefault("language", "");
            if (DeviceIds.supportedLanguages.containsKey(key)) {
                options.add(new OptionItem(0, languageKey(record.get("language"))));
            }
        }

        OptionDialog.showOptionsDialog(getContext(), AppConfig.getRawString("settings_action_language"), options, new OptionDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(int position, String result) {
                applyLanguage(position, result);
            }
        });
    }

    /**
     * Lists every DistanceUnit by its localized label. With a null context the option list is
     * empty, but the dialog is still requested.
     */
    private void showMetricDialog() {
        List<OptionItem> options = new ArrayList<>();
        ArrayList<DistanceUnit> values = DistanceUnit.all();

        Context context = getContext();
        if (context != null) {
            for (DistanceUnit unit : values) {
                options.add(new OptionItem(0, unit.getLabel(context)));
            }
        }
        OptionDialog.showOptionsDialog(getContext(), AppConfig
        .getRawString("settings_action_metric"), options, new OptionDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(int position, String result) {
                applyMetric(position, result);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen is tracked on every call, including when the view is reused. The setup after
        // the reuse check runs only for a newly inflated view.
        Analytics.trackScreen(this, Analytics.createEvent("90", "detail", null));

        if (viewReused) {
            return;
        }
        EmptyStateUtils.setText(rootView, R.id.langtitle, "settings_action_language");

        if (UserSession.isLoggedIn()) {
            EmptyStateUtils.setText(rootView, R.id.logouttxt, "settings_action_logout");
        } else {
            EmptyStateUtils.setText(rootView, R.id.logouttxt, "settings_action_login");
        }
        EmptyStateUtils.setText(rootView, R.id.metrictitle, "settings_action_metric");
        ((TextView) rootView.findViewById(R.id.langtitle)).setTextColor(AppConfig.getIntValue("textcolor"));
        ((TextView) rootView.findViewById(R.id.logouttxt)).setTextColor(AppConfig.getIntValue("textcolor"));
        ((TextView) rootView.findViewById(R.id.metrictitle)).setTextColor(AppConfig.getIntValue("textcolor"));

        // The argument takes precedence. The session's event id is only a fallback.
        eventId = M().getString("eventid");
        if (eventId == null) {
            eventId = SessionManager.getInstance().getEventId();
        }
        fromMyProfile = M().getBoolean("from_my_profile");

        populateViews();
        bindClickListeners();
        // Needs a pass code, which populateViews has just loaded, and requires that feature flag
        // "90" is not disabled.
        if (!TextUtils.isEmpty(digitalPassCode) && !FeatureFlags.isDisabled("90")) {
            digitalPassFab = rootView.findViewById(R.id.fabDigitalPass);
            digitalPassFab.setVisibility(View.VISIBLE);
            backgroundDimmer = rootView.findViewById(R.id.background_dimmer);
            // When navbarColor equals -1, the button is tinted with navigationColor instead.
            if (AppConfig.getIntValue("navbarColor") == -1) {
                digitalPassFab.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getIntValue("navigationColor")));
            } else {
                digitalPassFab.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getIntValue("navbarColor")));
            }
            digitalPassFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle runs 200 ms after the tap, on a Handler created here. Each run
                    // flips the icon, the dimmer, the popup and fabCollapsed together.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fabCollapsed) {
                                digitalPassFab.setImageDrawable(j0().getDrawable(R.drawable.ic_fab_close));
                                fabCollapsed = false;
                                backgroundDimmer.setVisibility(View.VISIBLE);
                                // Returning true consumes every touch on the dimmer, so the
                                // content behind it can't be tapped while the popup is open.
                                backgroundDimmer.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return true;
                                    }
                                });
                                showDigitalPassPopup();
                            } else {
                                digitalPassFab.setImageDrawable(j0().getDrawable(R.drawable.ic_download_badge));
                                fabCollapsed = true;
                                backgroundDimmer.setVisibility(View.GONE);
                                // Guarded because the popup may already be gone, or may never have
                                // been created.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        }
                    }, 200L);
                }
            });
        }
    }

    /**
     * Opens the picker only when more than one language row exists. Rows are counted before the
     * supported-language filter, so with two rows of which one is unsupported, the dialog still
     * opens with a single option.
     */
    public void onLanguageClicked() {
        int langCount;

        if (eventId == null) {
            langCount = TapcrowdDatabase.countRowsFiltered("languages", "appid", SessionManager.getInstance().appId);
        } else {
            langCount = TapcrowdDatabase.countRowsFiltered("eventlanguages", "eventid", eventId);
        }

        if (langCount > 1) {
            showLanguageDialog();
        }
    }

    /**
     * The first call with unsynced content shows a warning. Its confirm button sets syncConfirmed
     * and calls logout() again, and that second call passes the check and routes through
     * LoginRouter. Cancel has a null listener and leaves things as they are.
     */
    public void logout() {
        if (!syncConfirmed && !NetworkChangeReceiver.isAllContentSynced(H())) {
            ActionDialog.AlertButtonListener listener = new ActionDialog.AlertButtonListener() {
                @Override
                public void onButtonClick(View v, ActionDialog dlg) {
                    dlg.dismiss();
                    syncConfirmed = true;
                    logout();
                }
            };

            String msg = AppConfig.getRawString("settings_alert_message_not_all_content_synced");
            String ok = AppConfig.getRawString("profile_action_logout");
            String cancel = AppConfig.getRawString("general_alert_button_cancel");
            OptionDialog.showConfirmDialog(H(), false, "", msg, ok, cancel, listener, null);
        } else {
            LoginRouter.routeLogin(H());
        }
    }

    public void onMetricClicked() {
        showMetricDialog();
    }

    /**
     * All three rows go to this fragment's onClick, which dispatches on the view id.
     */
    public void bindClickListeners() {

        // Language
        rootView.findViewById(R.id.lang).setOnClickListener(this);

        // Logout
        rootView.findViewById(R.id.logout).setOnClickListener(this);

        // Metric
        rootView.findViewById(R.id.metric).setOnClickListener(this);
    }

    /**
     * Runs from onActivityCreated and again after each metric change. It re-reads the stored
     * values and reattaches listeners on every call, so it has to stay repeatable.
     */
    public void populateViews() {
        PackageInfo pinfo;
        TextView versionView = (TextView) rootView.findViewById(R.id.version);
        versionView.setTextColor(AppConfig.getIntValue("textcolor"));

        try {
            pinfo = H().getPackageManager().getPackageInfo(H().getPackageName(), 0);
            // If the package lookup fails, the version label keeps its color but gets no text.
            versionView.setText(String.format(AppConfig.getRawString("settings_label_version_android"), pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView currentLanguage = (TextView) rootView.findViewById(R.id.language);
        //This improves accessibility for the Talkback element so it says that it behaves like a Spinner
        currentLanguage.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Spinner.class.getName());
            }
        });
        currentLanguage.setTextColor(AppConfig.getIntValue("textcolor"));
        // Shows the display string for the stored language code, through the same mapping the
        // dialog uses.
        currentLanguage.setText(languageKey(DeviceIds.getLanguage(H(), eventId)));

        TextView currentUnit = (TextView) rootView.findViewById(R.id.metricunit);
        // Same Spinner role as the language row, so TalkBack announces the unit row as a picker.
        currentUnit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Spinner.class.getName());
            }
        });
        currentUnit.setTextColor(AppConfig.getIntValue("textcolor"));
        currentUnit.setText(DeviceIds.getDistanceUnit(H()).getLabel(getContext()));
        // digitalPassCode is taken from this event row, and onActivityCreated reads it right after
        // this method returns.
        Record event = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId);
        digitalPassCode = event.get("androiddigitalpass");
        // handle logout visibility
        boolean isPublicEvent = event.getOrDefault("permissions", "public").equals("public");
        boolean isPublicUser = UserSession.getUserType(getContext()).equals("public");
        // This is the same as isPublicEvent && isPublicUser. A missing "permissions" value counts
        // as public. For example, event "private" with user "public" gives false, so the logout
        // row stays visible.
        boolean isPublic = !(!isPublicEvent || !isPublicUser);

        if (isPublic) {
            rootView.findViewById(R.id.logout_container).setVisibility(View.GONE);
        } else {
            // The visible logout row is announced to accessibility services as a Button.
            rootView.findViewById(R.id.logout_container).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
        }

        // handle privacy policy visibility
        final Record record = TapcrowdDatabase.queryFirstRowWithArg("app",
                "id", SessionManager.getInstance().appId);

        // The privacy cell appears only when the app row has a privacyurl column.
        if (record.has("privacyurl")) {

            Context context = getContext();
            if (context != null) {
                LinearLayout privacyContainer = (LinearLayout) rootView.findViewById(R.id.privacy_container);
                // Cleared first, so repeated populateViews calls don't stack a second privacy
                // cell.
                privacyContainer.removeAllViews();

                Cell privacyCell = new Cell(context, AppConfig.getRawString("profile_action_privacy"), ViewStyler.tintedDrawable(H(), R.drawable.icon_privacy, AppConfig.getIntValue("actionImageOverlayColor")));
                privacyCell.applyStyle();
                privacyCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from the captured app row when the cell is tapped, then
                        // opened in the web view screen and tracked.
                        String privacyUrl = record.get("privacyurl");
                        Intent intent = new Intent();
                        intent.putExtra("url", privacyUrl);
                        Navigator.open(H(), intent, Navigator.WEB_VIEW, AppConfig.getRawString("profile_action_privacy"));
                        Tracker.Analytics.trackWithValue("privacy", "app", SessionManager.getInstance().appId, privacyUrl);
                    }
                });
                privacyContainer.addView(privacyCell);
            }
        }

        // Without the plan, the whole discoverable block is hidden and no listener is attached.
        if (DiscoverabilityHelper.isPlanAllowed()) {
            boolean isDiscoverable = DiscoverabilityHelper.isDiscoverable(getContext());
            SwitchCompat switchDiscoverable = (SwitchCompat) rootView.findViewById(R.id.switchDiscoverable);

            // The state is set before the listener is attached, so loading the stored value does
            // not call setDiscoverable.
            switchDiscoverable.setChecked(isDiscoverable);
            switchDiscoverable.setOnCheckedChangeListener(discoverableSwitchListener);

            TextView switchDiscoverableLabel = (TextView) rootView.findViewById(R.id.switchDiscoverableLabel);
            switchDiscoverableLabel.setText(AppConfig.getRawString("networking_label_discoverable"));

            TextView switchDiscoverableDescription = (TextView) rootView.findViewById(R.id.switchDiscoverableDescription);
            switchDiscoverableDescription.setText(AppConfig.getRawString("networking_label_discoverable_info"));
        } else {
            rootView.findViewById(R.id.switchDiscoverableParent).setVisibility(View.GONE);
        }

        // This checks the session's event id, not the eventId field. With a session event, an
        // in-place switch is shown; otherwise a list entry opens the separate push settings
        // screen.
        if (!StringUtils.isEmpty(SessionManager.getInstance().getEventId())) {


            rootView.findViewById(R.id.push_notifications_list).setVisibility(View.GONE);

            boolean pushAllowed = PushUtil.isPushEnabled(SessionManager.getInstance().getEventId());

            SwitchCompat pushSwitchView = (SwitchCompat) rootView.findViewById(R.id.switchView);
            pushSwitchView.setText(AppConfig.getRawString("profile_action_allow_push"));
            pushSwitchView.setVisibility(View.VISIBLE);
            pushSwitchView.setTextColor(AppConfig.getIntValue("textcolor"));
            // The stored state is applied before the listener is attached, so the initial value
            // does not start a push task.
            pushSwitchView.setChecked(pushAllowed);
            pushSwitchView.setOnCheckedChangeListener(pushSwitchListener);
            pushSwitchView.setChecked(pushAllowed);

            // A tap anywhere on the row flips the switch, and the flip then goes through
            // pushSwitchListener like a direct toggle.
            rootView.findViewById(R.id.container_4).setOnClickListener(v -> toggleSwitch(pushSwitchView, v));
        } else {
            rootView.findViewById(R.id.switchViewParent).setVisibility(View.GONE);
            TextView pushListView = (TextView) rootView.findViewById(R.id.push_notifications_list);
            pushListView.setText(AppConfig.getRawString("profile_action_allow_push"));
            pushListView.setVisibility(View.VISIBLE);
            pushListView.setTextColor(AppConfig.getIntValue("textcolor"));
            rootView.findViewById(R.id.container_4).setOnClickListener(v -> openPushSettings(v));
        }
    }

    /**
     * Keeps one rootView across view recreations. A reused view is detached from its old parent
     * first, because Android throws when a view that already has a parent is added to another.
     * viewReused then tells onActivityCreated to skip setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = rootView;
        if (content == null) {
            content = inflater.inflate(R.layout.layout_settings, container, false);
            rootView = content;
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewReused = true;
        }
        return content;
    }

    private static void toggleSwitch(SwitchCompat switchView, View v) {
        // Flipping the checked state fires any attached listener, so this goes through
        // setPushPermission.
        switchView.setChecked(!switchView.isChecked());
    }

    private void openPushSettings(View view) {
        Intent settingsIntent = new Intent();
        Navigator.open(H(), settingsIntent, Navigator.PUSH_SETTINGS, AppConfig.getRawString("profile_action_allow_push"));
    }

    /**
     * When offline, shows a toast and reverts the switch with its listener detached, so the revert
     * doesn't re-enter this method. For example, turning it on offline sets it back to off. When
     * online, it tracks the choice and runs the task with isChecked as its parameter.
     */
    private void setPushPermission(CompoundButton buttonView, boolean isChecked) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!buttonView.isChecked());
            buttonView.setOnCheckedChangeListener(pushSwitchListener);
            return;
        }
        Tracker.Analytics.trackWithValue("pushpermission", "app", SessionManager.getInstance().appId, isChecked ? "enabled" : "disabled");
        BackgroundTaskUtil.execute(this, this, "SettingAllowPushTask", isChecked);
    }

    /**
     * A logged-in user gets a confirmation before logging out. Anyone else is sent to the login
     * screen, started with request code 0 and the listed extras.
     */
    private void onLogoutClicked() {
        if (UserSession.isLoggedIn()) {
            confirmLogout();
        } else {
            Intent intent = Login.createIntent(getContext());
            intent.putExtra("homebutton", false);
            intent.putExtra("restart", true);
            intent.putExtra("showFinishMenu", true);
            intent.putExtra("loginFromModule", true);
            m2(intent, 0);
        }
    }

    /**
     * Confirming leads into logout(), which may show a second dialog about unsynced content.
     */
    private void confirmLogout() {
        ActionDialog.AlertButtonListener listener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(View v, ActionDialog dlg) {
                dlg.dismiss();
                logout();
            }
        };
        String ok = AppConfig.getRawString("general_alert_button_yes");
        String cancel = AppConfig.getRawString("general_alert_button_no");
        String message = AppConfig.getRawString("profile_alert_message_are_you_sure");
        OptionDialog.showConfirmDialog(H(), false, "", message, ok, cancel, listener, null);
    }

    /**
     * Builds a new popup under the floating button each time it opens. Measuring with UNSPECIFIED
     * sizes the window to the content's own size.
     */
    public void showDigitalPassPopup() {
        View popupView = Y()
                .inflate(R.layout.dialog_layout, null);

        // Find the TextView elements
        LoopdTextView downloadText = popupView.findViewById(R.id.tv_download_pass);
        LoopdTextView walletText = popupView.findViewById(R.id.tv_open_wallet);

// Set translated strings to the TextViews
        downloadText.setText(PassStrings.get("digital_pass_download"));
        walletText.setText(PassStrings.get("digital_pass_open_wallet_android"));

        popupWindow = new PopupWindow(H());
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setWidth(popupView.getMeasuredWidth());
        popupWindow.setHeight(popupView.getMeasuredHeight());
        popupWindow.setContentView(popupView);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(digitalPassFab);

        // Resets the button icon, fabCollapsed and the dimmer on any dismissal, including an
        // outside tap, so the next button tap opens the popup again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                digitalPassFab.setImageDrawable(j0().getDrawable(R.drawable.ic_download_badge));
                fabCollapsed = true;
                backgroundDimmer.setVisibility(View.GONE);
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PassHelper reports back through this TextSink. onReset shows the progress
                // dialog, onFlush hides it and closes the popup, and onReplace closes the popup
                // and shows the error.
                PassHelper.downloadPass(getContext(), digitalPassCode, new TextSink() {

                    @Override
                    public void onReset() {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onFlush() {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onReplace(String error) {
                        popupWindow.dismiss();
                        // An empty error string is replaced by the generic "something went wrong"
                        // text, so the toast is never blank.
                        if ("".equals(error)) {
                            error = AppConfig.getRawString("general_alert_message_something_wrong");
                        }
                        Toast.makeText(H(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        walletText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed right after the wallet request, and its dismiss listener
                // restores the button.
                PassHelper.openWallet(getContext());
                popupWindow.dismiss();
            }
        });


    }
    @Override
    public void W0() {
        super.W0();
        // The reference is cleared after super.W0(), so later pass callbacks skip the dialog
        // through their null checks.
        progressDialog = null;
    }

    @Override
    public void onClick(View v) {
        // Handles the ids bound in bindClickListeners. Any other id is ignored.
        switch (v.getId()) {
            case R.id.lang:
                onLanguageClicked();
                break;
            case R.id.logout:
                onLogoutClicked();
                break;
            case R.id.metric:
                onMetricClicked();
                break;
        }
    }

    @Override
    public void onTaskStarted(String task) {

    }

    @Override
    public void onTaskFinished(String task, Object object) {

    }

    /**
     * For a Boolean true, enables push and returns false if that fails. On success it loads
     * channels when H() is a TCActivity, then returns true. For false, returns
     * PushManager.disablePush's result, or null when H() is null. Any non-Boolean parameter
     * returns null, and the key is not read.
     */
    @Override
    public Object resolveSetting(String key, Object param) {
        if (param instanceof Boolean) {
            if ((Boolean) param) {
                if (!PushManager.enablePush()) {
                    return false;
                } else {

                    FragmentActivity activity = H();
                    if (activity != null && activity instanceof TCActivity) {
                        PubNubManager.loadChannels(activity);
                    }

                    return true;
                }
            } else {
                if (H() != null) {
                    return PushManager.disablePush(H());
                }
            }
        }
        return null;
    }

    @Override
    public void onSettingRejected(String key, Object param) {
        // If the view no longer exists, there is no switch to revert.
        if (rootView == null) {
            return;
        }
        // A rejected enable or disable request is reverted. The switch is flipped with the listener
        // detached so the revert starts no new task.
        if (param != null && param instanceof Boolean) {
            SwitchCompat pushSwitchView = rootView
                    .findViewById(R.id.switchView);
            pushSwitchView.setOnCheckedChangeListener(null);
            pushSwitchView.setChecked(!pushSwitchView.isChecked());
            pushSwitchView.setOnCheckedChangeListener(pushSwitchListener);
        }
    }
}
