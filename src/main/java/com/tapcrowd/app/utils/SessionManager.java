package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCApplication;


import app.db.TapcrowdDatabase;

/** The app and the event the user is in now; the event is kept across starts. */
public final class SessionManager {

    private static SessionManager instance;

    public final String appId = AppConfig2.appId;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return TCApplication.getApp().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** The app's name as its app row gives it, else the name it is installed under. */
    public String getAppName(Context context) {
        return TapcrowdDatabase.queryFirstRowWithArg("app", "id", appId).getString("name", context.getString(R.string.app_name));
    }

    public String getAppId() {
        return appId;
    }

    /** The current event's id (as getEventId). */
    public String getId() {
        return getEventId();
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return session.UserSession.getUserId(TCApplication.getApp());
    }

    public String getEventId() {
        return prefs().getString("eventid", "");
    }

    /** The time zone the current event's times are in (null when the event names none). */
    public String getTimeZone() {
        return DateFormatter.forEvent(getEventId());
    }

    public void setEventId(String eventId) {
        prefs().edit().putString("eventid", eventId).apply();
    }

    public void setEventId(Context context, String eventId) {
        setEventId(eventId);
    }
}
