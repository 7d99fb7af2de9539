package com.tapcrowd.app.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Usage tracking. The analytics service itself is outside this app, so events are written to the
 * log, the one place this build sends them.
 */
public final class Tracker {

    /** The tracker that screens report to, under the names they use for it. */
    public static final Tracker analytics = new Tracker();
    public static final Tracker instance = analytics;

    /** A value sent along with what is tracked next, such as the module ("launcher") in use. */
    public void setValue(String name, String value) {
        Log.i("Tracker", "set " + name + " " + value);
    }

    public void sendEvent(String action, String type, String id) {
        Analytics.track(action, type, id);
    }

    public void track(String action, String id) {
        Analytics.track(action, id);
    }

    public void trackEvent(String action, String id, String type) {
        Analytics.track(action, type, id);
    }

    public static void trackScreen(Fragment fragment, String name) {
        Log.i("Tracker", "screen " + fragment.getClass().getSimpleName() + " " + name);
    }

    public static final class Analytics {

        public static void track(String action, String id) {
            Log.i("Tracker", action + " " + id);
        }

        public static void track(String action, String type, String id) {
            Log.i("Tracker", action + " " + type + " " + id);
        }
    }
}
