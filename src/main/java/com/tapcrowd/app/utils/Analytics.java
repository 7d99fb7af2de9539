package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    /** A screen's name: its module type, the kind of screen and, where there is one, the item id. */
    public static String buildScreenName(String moduleTypeId, String kind, String id) {
        return StringUtils.join("/", moduleTypeId, kind, id);
    }

    public static String buildPath(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String pageName(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static void trackScreen(Fragment fragment, String name) {
        Tracker.trackScreen(fragment, name);
    }

    public static void trackPage(Fragment fragment, String name) {
        Tracker.trackScreen(fragment, name);
    }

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
