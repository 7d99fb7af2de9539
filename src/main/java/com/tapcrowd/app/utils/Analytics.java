package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    /** A screen event: the module, the kind of screen and the item shown (or null). */
    public static String buildEvent(String moduleTypeId, String screen, String id) {
        return StringUtils.join("/", moduleTypeId, screen, id);
    }

    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public static void logEvent(Fragment fragment, String event) {
        Tracker.trackScreen(fragment, event);
    }

    public static void track(Fragment fragment, String event) {
        logEvent(fragment, event);
    }

    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
