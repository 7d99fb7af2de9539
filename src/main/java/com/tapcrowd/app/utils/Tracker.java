package com.tapcrowd.app.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Usage tracking. The analytics service itself is outside this app, so events are written to the
 * log, the one place this build sends them.
 */
public final class Tracker {

    public static final Tracker INSTANCE = new Tracker();
    public static final Tracker instance = INSTANCE;

    /** The screen (or launcher) that the next events belong to. */
    public void setScreen(String type, String id) {
        Log.i("Tracker", "on " + type + " " + id);
    }

    public void setValue(String type, String id) {
        setScreen(type, id);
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

        public static void trackScreen(String type, String id) {
            Log.i("Tracker", "screen " + type + " " + id);
        }

        public static void trackWithValue(String action, String type, String id, String value) {
            Log.i("Tracker", action + " " + type + " " + id + " " + value);
        }
    }
}
