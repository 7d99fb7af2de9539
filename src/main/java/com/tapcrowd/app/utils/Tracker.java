/*
 * Records usage events by writing them to the Android log under the "Tracker" tag. Calls come in
 * through the shared instance or through static methods, and many forward to one another: instance
 * sendEvent and track and static trackEvent go to Analytics.track, instance trackEvent goes to
 * logEvent, and setValue goes to setScreen. Each log line is the given values joined by spaces, so
 * a null value shows as the word null.
 */
package com.tapcrowd.app.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

import util.Pair;

/**
 * Usage tracking. The analytics service itself is outside this app, so events are written to the
 * log, the one place this build sends them.
 */
public final class Tracker {

    /**
     * One object sits behind all three names, so any of them reaches the same tracker.
     */
    public static final Tracker INSTANCE = new Tracker();
    public static final Tracker instance = INSTANCE;
    public static final Tracker analytics = INSTANCE;

    public void sendEvent(String action, String type, String id) {
        Analytics.track(action, type, id);
    }

    /** The screen (or launcher) that the next events belong to. */
    public void logEvent(String action, String type, String id, String value) {
        Log.i("Tracker", action + " " + type + " " + id + " " + value);
    }

    public void logView(String type, String id) {
        Log.i("Tracker", "view " + type + " " + id);
    }

    public void setScreen(String type, String id) {
        Log.i("Tracker", "on " + type + " " + id);
    }

    public void setValue(String type, String id) {
        setScreen(type, id);
    }

    public void trackEvent(String action, String type, String id, String value) {
        logEvent(action, type, id, value);
    }

    public void track(String action, String id) {
        Analytics.track(action, id);
    }

    public static void trackEmailEvent(String action, String type, String id, String email) {
        Log.i("Tracker", action + " " + type + " " + id + " " + email);
    }

    public static void trackEvent(String action, String type, String id) {
        Analytics.track(action, type, id);
    }

    /**
     * The screen is logged by the fragment's simple class name followed by the given name.
     */
    public static void trackScreen(Fragment fragment, String name) {
        Log.i("Tracker", "screen " + fragment.getClass().getSimpleName() + " " + name);
    }

    /**
     * Static log writers; the three-argument trackEvent and logEvent both end in track(action,
     * type, id).
     */
    public static final class Analytics {

        public static void trackEvent(String action, String type, String id, String userId) {
            Log.i("Tracker", action + " " + type + " " + id + " " + userId);
        }

        public static void track(String action, String id) {
            Log.i("Tracker", action + " " + id);
        }

        public static void track(String action, String type, String id) {
            Log.i("Tracker", action + " " + type + " " + id);
        }

        public static void trackEvent(String action, String type, String id) {
            track(action, type, id);
        }

        public static void logEvent(String action, String type, String id) {
            track(action, type, id);
        }

        /**
         * Both extras are added to the id as key=value pairs, so id 7 with (a, 1) and (b, 2) logs
         * "7 a=1 b=2" after the action and type; a null pair throws NullPointerException.
         */
        public static void trackEvent(String action, String type, String id, Pair<String, String> extra1, Pair<String, String> extra2) {
            track(action, type, id + " " + extra1.first + "=" + extra1.second + " " + extra2.first + "=" + extra2.second);
        }

        public static void trackLauncher(String type, String id) {
            Log.i("Tracker", "launcher " + type + " " + id);
        }

        public static void trackScreen(String type, String id) {
            Log.i("Tracker", "screen " + type + " " + id);
        }

        public static void trackWithValue(String action, String type, String id, String value) {
            Log.i("Tracker", action + " " + type + " " + id + " " + value);
        }
    }

    public static void trackView(String type, String id) {
        Log.i("Tracker", "view " + type + " " + id);
    }
}
