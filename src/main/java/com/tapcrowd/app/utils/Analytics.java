package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    /** A tracking event: the module type, the action and the item, if any. */
    public static String createEvent(String moduleTypeId, String action, String id) {
        return moduleTypeId + "/" + action + (id == null ? "" : "/" + id);
    }

    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public static void track(Fragment fragment, String event) {
        Tracker.Analytics.track(event, fragment.getClass().getSimpleName());
    }

    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
