package com.tapcrowd.app.modules.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.PubNubManager;
import app.db.TapcrowdDatabase;
import app.events.EventCardAdapter;
import app.form.FormSubmissionManager;
import app.launcher.LauncherFragment;
import app.launcher.LauncherFragment2;
import app.launcher.LauncherFragment3;
import app.launcher2.AppCacheHelper;
import app.messages.EventSync;
import app.pellevo.FormSubmitThread;
import app.sync.AppGetRequest;
import app.sync.CheckinDownloadTask;
import app.sync.PersonalDownloadTask;
import app.sync.RegistrantDownloadTask;
import session.UserSession;

import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.TCApplication;
import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

/**
 * The app's start: syncs the app from the API, then shows its events' cards (an app with several
 * events) or syncs the event and shows its home screen in the style its events row names ("list",
 * "tiles", else the paged grid).
 */
public class BaseLauncher extends TCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sync();
    }

    private void sync() {
        new AppGetRequest(this, AppConfig2.appId).setCallback(new AppGetRequest.AbstractAppGetCallback(this, AppConfig2.appId) {
            @Override
            public void onLoginFailed() {
                start();
            }

            @Override
            public void onSuccess(String mainAppId) {
                start();
            }

            @Override
            public void onError(String errorMessage) {
                start();
            }
        }).execute();
    }

    /** An app with several events starts with their cards, unless an event is asked for. */
    private void start() {
        if (StringUtils.isEmpty(getIntent().getStringExtra("eventid")) && AppSettings.isContainerApp()) {
            setTitle(TapcrowdDatabase.queryFirstRowWithArg("app", "id", AppConfig2.appId).getString("name"));
            RecyclerView cards = new RecyclerView(this);
            cards.setLayoutManager(new LinearLayoutManager(this));
            cards.setAdapter(new EventCardAdapter(this, TapcrowdDatabase.queryList("events", "appid", AppConfig2.appId, "order_value +0, id")));
            ViewGroup container = findViewById(R.id.fragment_container);
            container.removeAllViews();
            container.addView(cards);
        } else {
            openEvent();
        }
    }

    /** The event asked for, else the current one, else the app's first. */
    private String chooseEvent() {
        String eventId = getIntent().getStringExtra("eventid");
        if (StringUtils.isEmpty(eventId)) {
            eventId = SessionManager.getInstance().getEventId();
        }
        if (StringUtils.isEmpty(eventId) || TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).isEmpty()) {
            eventId = TapcrowdDatabase.queryFirstRowWhere("events", "appid", AppConfig2.appId, "order_value +0, id").getString("id", null);
        }
        return eventId;
    }

    private void openEvent() {
        final String eventId = chooseEvent();
        if (eventId == null) {
            return;
        }
        TCApplication.reloadEventConfig(this, eventId);
        // Form answers kept while offline go out now.
        new FormSubmissionManager().startSubmission(this);
        if (NetworkUtils.isConnected()) {
            new FormSubmitThread(getApplicationContext()).start();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventSync.syncEvents(BaseLauncher.this);
                downloadCheckinData(eventId);
                if (!TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", eventId).has("id")) {
                    PushUtil.registerToken(BaseLauncher.this, AppConfig2.appId, eventId);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            showHome(eventId);
                        }
                    }
                });
            }
        }).start();
    }

    /** An event with check-in keeps its registrants, programs and check-ins here, and sends the check-ins made offline. */
    private void downloadCheckinData(String eventId) {
        if (FeatureFlags.isEnabled(FeatureFlags.CHECKIN, eventId)) {
            new RegistrantDownloadTask(this, eventId).download();
            new PersonalDownloadTask(this, eventId).download();
            new CheckinDownloadTask(this, eventId).download();
            AppCacheHelper.resetCache("start");
        }
    }

    private void showHome(String eventId) {
        if ("private".equals(UserSession.getLoginMode(this)) && !UserSession.isLoggedIn(this)) {
            showLogin();
            return;
        }
        Record event = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId);
        setTitle(event.getString("name"));
        Fragment home;
        switch (event.getString("launcherview", "")) {
            case "list":
                home = new LauncherFragment();
                break;
            case "tiles":
                home = new LauncherFragment2();
                break;
            default:
                home = new LauncherFragment3();
        }
        Bundle args = new Bundle();
        args.putString("type", "eventid");
        args.putString("typeid", eventId);
        home.setArguments(args);
        showFragment(home);
        // An event's full-screen ad (an ad row with a display time) shows over its home.
        Record ad = TapcrowdDatabase.queryFirstRow("ad", "eventid = ? AND time != ''", new String[]{eventId});
        if (!ad.isEmpty()) {
            Navigator.open(this, new Intent().putExtra("adid", ad.get("id")), Navigator.FULLSCREEN_AD, null);
        }
        // The chat service brings the event's chats up to date (when the event has chat and
        // someone is signed in).
        PubNubManager.refreshEventChannel(this, eventId);
    }

    /** The home screen's title follows the current event. */
    public static void refresh(Activity activity) {
        if (activity instanceof BaseLauncher) {
            String eventId = SessionManager.getInstance().getEventId();
            activity.setTitle(TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).getString("name"));
        }
    }

    public void showLogin() {
        startActivityForResult(Login.createIntent(this), 0);
    }

    /** After signing in or out: the start runs again for the signed-in (or no) user. */
    public void finishLogin(Intent data) {
        recreate();
    }

    /** After signing out: the start runs again, and asks for a sign-in where the app needs one. */
    public void restartLogin(Intent data) {
        finishLogin(data);
    }

    /** Leaves the event. */
    public void closeEvent() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 415 || (resultCode == RESULT_OK && data != null && data.hasExtra("login"))) {
            finishLogin(data);
        }
    }
}
