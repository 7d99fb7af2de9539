/*
 * Turns a module type, a screen kind and an item id into one tracking name, and hands names on to
 * Tracker. Most static builders are aliases that return the same name as buildScreenName. Every
 * static tracking method ends at Tracker.trackScreen, while the two instance methods go to
 * Tracker.Analytics.track through the shared INSTANCE.
 */
package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Page and event tracking (handed on to Tracker), and the seed of the local database's key. */
public final class Analytics {

    public static String buildPath(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String pageName(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static void trackPage(Fragment fragment, String name) {
        Tracker.trackScreen(fragment, name);
    }

    /**
     * Both fields hold the same object, so either name reaches trackPage(String, String) and
     * trackEvent.
     */
    public static final Analytics INSTANCE = new Analytics();
    public static final Analytics instance = INSTANCE;

    public static String buildEvent(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String buildScreen(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    /** A screen's name for tracking: module type, kind of screen and item id. */
    public static String buildScreenName(String moduleTypeId, String kind, String id) {
        // With "/" between the parts, "12", "detail" and "7" give "12/detail/7".
        return StringUtils.join("/", moduleTypeId, kind, id);
    }

    public static String createEvent(String moduleTypeId, String action, String id) {
        return buildScreenName(moduleTypeId, action, id);
    }

    /**
     * Goes through trackScreen, as track does, so a change there reaches both.
     */
    public static void attach(Fragment fragment, String screen) {
        trackScreen(fragment, screen);
    }

    public static String getConfig(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String getScreenName(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String getScreenId(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String buildScreenId(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    public static String createParams(String moduleTypeId, String kind, String id) {
        return buildScreenName(moduleTypeId, kind, id);
    }

    /**
     * The app id followed by "-db"; it changes only when the app id does.
     */
    public static String getKeySeed() {
        return AppConfig2.appId + "-db";
    }

    public static void logEvent(Fragment fragment, String event) {
        Tracker.trackScreen(fragment, event);
    }

    public static void trackScreen(Fragment fragment, String screen) {
        Tracker.trackScreen(fragment, screen);
    }

    public static void trackView(Fragment fragment, String screen) {
        Tracker.trackScreen(fragment, screen);
    }

    public static void track(Fragment fragment, String event) {
        trackScreen(fragment, event);
    }

    /**
     * Pages and events take the same route; only the name passed tells them apart.
     */
    public void trackPage(String page, String id) {
        Tracker.Analytics.track(page, id);
    }

    public void trackEvent(String event, String id) {
        Tracker.Analytics.track(event, id);
    }
}
