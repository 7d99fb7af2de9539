package com.tapcrowd.app.utils;

import java.util.HashMap;
import java.util.Map;

import app.db.TapcrowdDatabase;

/** Which features and modules an event has. */
public class FeatureFlags {

    /** Tables of the items a module lists, by which the module's type is looked up. */
    public static final String BRAVANO = "bravano";
    public static final String CONTACTS = "registrant";
    public static final String PLACES = "places";
    public static final String SPEAKERS = "speakers";
    public static final String SPONSORS = "sponsors";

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
        return TapcrowdDatabase.queryFirstRow("launchers", "eventid = ? AND moduletypeid = ?", new String[]{eventId, moduleTypeId}).get("title");
    }

    /** The title of the current event's module of the given type. */
    public static String getFormatted(String moduleTypeId, String userId) {
        return format(moduleTypeId, SessionManager.getInstance().getEventId());
    }

    /** The current event has a module of this type that shows. */
    public static boolean isAvailable(String moduleTypeId) {
        Record launcher = TapcrowdDatabase.queryFirstRow("launchers", "eventid = ? AND moduletypeid = ?",
                new String[]{SessionManager.getInstance().getEventId(), moduleTypeId});
        return !launcher.isEmpty() && LauncherUtils.isVisible(launcher);
    }

    /** The current event has a module of this type. */
    public static boolean isEnabled(String moduleTypeId) {
        return TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ?",
                new String[]{SessionManager.getInstance().getEventId(), moduleTypeId}) > 0;
    }

    public static Map<String, String> moduleTypes(Map<String, String> moduleTypeIds) {
        return moduleTypeIds;
    }
}
