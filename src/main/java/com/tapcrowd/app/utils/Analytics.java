package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    /** A screen's name for tracking: its module type, its kind of page and the item shown. */
    public static String buildEvent(String moduleTypeId, String page, String id) {
        return buildScreen(moduleTypeId, page, id);
    }

    public static String buildScreen(String moduleTypeId, String page, String id) {
        return moduleTypeId + "/" + page + (id == null ? "" : "/" + id);
    }

    public static void trackScreen(Fragment fragment, String screen) {
        Tracker.trackScreen(fragment, screen);
    }

    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
