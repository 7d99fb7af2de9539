package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    /** The name a screen is tracked under: its module type, its kind ("list", "detail", ...) and the item's id. */
    public static String createEvent(String moduleTypeId, String kind, String id) {
        return moduleTypeId + "/" + kind + (id == null ? "" : "/" + id);
    }

    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public static void trackScreen(Fragment fragment, String name) {
        Tracker.trackScreen(fragment, name);
    }

    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
