package com.tapcrowd.app;

import android.app.Activity;
import android.app.Application;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.timezone.TzdbInitializer;

import com.pubnub.api.PubNub;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.SessionManager;

/** The app: at start it opens the local database, the time-zone data and the app's appearance. */
public class TCApplication extends Application {

    private static TCApplication instance;

    public static TCApplication getInstance() {
        return instance;
    }

    public static TCApplication getApp() {
        return instance;
    }

    /** The chat client; none until chat is set up (app.chat). */
    public static PubNub getPubNub() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TapcrowdDatabase.verifyDatabase(this);
        TzdbInitializer.init(this);
        AppConfig.setAppIdPref(AppConfig2.appId);
        AppConfig.storeAppId(AppConfig2.appId);
    }

    /** Makes an event the current one and loads its texts and appearance. */
    public static void reloadEventConfig(Activity activity, String eventId) {
        SessionManager.getInstance().setEventId(eventId);
        AppConfig.trackEvent(AppConfig2.appId, eventId);
        AppConfig.recordEvent(AppConfig2.appId, eventId);
    }
}
