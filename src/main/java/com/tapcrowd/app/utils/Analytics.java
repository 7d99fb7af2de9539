package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    /** A screen or event name: module type, screen, and the item's id where there is one. */
    public static String buildEvent(String moduleTypeId, String screen, String id) {
        return moduleTypeId + "/" + screen + (id == null ? "" : "/" + id);
    }

    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public static void track(Fragment fragment, String event) {
        Tracker.trackScreen(fragment, event);
    }

    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
