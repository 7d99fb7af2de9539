package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

/**
 * Which features and modules an event has. A feature is a module type: an event has it when one of
 * its launchers rows has that moduletypeid; the row's active flag "0" turns the feature off.
 */
public class FeatureFlags {

    /** The check-in module (its screen lists the sessions to check in to). */
    public static final String CHECKIN = "93";
    public static final String CHECKIN_DISABLED = CHECKIN;

    /** The current event has the module, turned off. */
    public static boolean isDisabled(String moduleTypeId) {
        return TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ? AND active = '0'",
                new String[]{SessionManager.getInstance().getEventId(), moduleTypeId}) > 0;
    }

    public static boolean isEnabled(String moduleTypeId, String eventId) {
        return TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ?", new String[]{eventId, moduleTypeId}) > 0;
    }

    /** The launcher id of the event's module of that type, as tracking reports it. */
    public static String getFlag(String moduleTypeId, String eventId) {
        return TapcrowdDatabase.queryFirstRow("launchers", "moduletypeid = ? AND eventid = ?", new String[]{moduleTypeId, eventId}).get("id");
    }

    public static String getScreenKey(String moduleTypeId, String eventId) {
        return getFlag(moduleTypeId, eventId);
    }

    /** The label of the event's module of that type, which its screens show as their title. */
    public static String resolveId(String moduleTypeId, String eventId) {
        return getModuleKey(moduleTypeId, eventId);
    }

    public static String getFeatureValue(String moduleTypeId, String eventId) {
        return getModuleKey(moduleTypeId, eventId);
    }

    /** The title of the event's module of that type; the type id itself when the event has none. */
    public static String getModuleKey(String moduleTypeId, String eventId) {
        return TapcrowdDatabase.queryFirstRow("launchers", "moduletypeid = ? AND eventid = ?",
                new String[]{moduleTypeId, eventId}).getString("title", moduleTypeId);
    }

    /** The title of the event's module that lists that kind of item (its launchers "module"); else the kind. */
    public static String getTypeKey(String type, String eventId) {
        return TapcrowdDatabase.queryFirstRow("launchers", "module = ? AND eventid = ?",
                new String[]{type, eventId}).getString("title", type);
    }

    /** Whether the current event has a module of that type. */
    public static boolean isEnabled(String moduleTypeId) {
        return TapcrowdDatabase.countRows("launchers", "moduletypeid = ? AND eventid = ?",
                new String[]{moduleTypeId, SessionManager.getInstance().getEventId()}) > 0;
    }

    public static boolean isModuleEnabled(String moduleTypeId) {
        return isEnabled(moduleTypeId);
    }

    /** Whether an active module of that type is on the home screen of one of the app's events. */
    public static boolean isModuleEnabled(String moduleTypeId, String appId) {
        return TapcrowdDatabase.countRows("launchers", "moduletypeid = ? AND IFNULL(active, '1') != '0' AND eventid IN (SELECT id FROM events WHERE appid = ?)",
                new String[]{moduleTypeId, appId}) > 0;
    }
}
