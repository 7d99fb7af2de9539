package com.tapcrowd.app.utils;

import java.util.HashMap;
import java.util.Map;

import app.db.TapcrowdDatabase;

/**
 * Which features and modules an event has. A feature is a module type: an event has it when one of
 * its launchers rows has that moduletypeid; the row's active flag "0" turns the feature off.
 */
public class FeatureFlags {

    /** Tables of the items a module lists, by which the module's type is looked up. */
    public static final String BRAVANO = "bravano";
    public static final String CONTACTS = "registrant";
    public static final String PLACES = "places";
    public static final String SPEAKERS = "speakers";
    public static final String SPONSORS = "sponsors";

    /** The check-in module (its screen lists the sessions to check in to). */
    public static final String CHECKIN = "93";
    public static final String CHECKIN_DISABLED = CHECKIN;

    /** The moduletypeid of the module that lists a table's items. */
    public static final Map<String, String> MODULE_TYPE_IDS = new HashMap<>();

    static {
        MODULE_TYPE_IDS.put(BRAVANO, "2");
        MODULE_TYPE_IDS.put(CONTACTS, "100");
        MODULE_TYPE_IDS.put(SPEAKERS, "40");
        MODULE_TYPE_IDS.put(SPONSORS, "19");
        MODULE_TYPE_IDS.put("sessions", "10");
    }

    /** The title of an event's module of the given type. */
    public static String format(String moduleTypeId, String eventId) {
        return getModuleKey(moduleTypeId, eventId);
    }

    /** The title of the current event's module of the given type. */
    public static String getFormatted(String moduleTypeId, String userId) {
        return format(moduleTypeId, SessionManager.getInstance().getEventId());
    }

    /** The current event has a module of this type that shows. */
    public static boolean isAvailable(String moduleTypeId) {
        return isEnabled(moduleTypeId) && !isDisabled(moduleTypeId);
    }

    /** The current event has the module, turned off. */
    public static boolean isDisabled(String moduleTypeId) {
        return TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ? AND active = '0'",
                new String[]{SessionManager.getInstance().getEventId(), moduleTypeId}) > 0;
    }

    /** The event has a module of this type; no event (a record without one reads null) has none. */
    public static boolean isEnabled(String moduleTypeId, String eventId) {
        return eventId != null && TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ?", new String[]{eventId, moduleTypeId}) > 0;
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

    public static Map<String, String> moduleTypes(Map<String, String> moduleTypeIds) {
        return moduleTypeIds;
    }
}
