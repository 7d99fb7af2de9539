package com.tapcrowd.app.utils;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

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
