package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

/** Which features and modules an event has. */
public class FeatureFlags {

    /** The launchers row of a module type in an event (empty when the event has no such module). */
    private static Record launcher(String moduleTypeId, String eventId) {
        return TapcrowdDatabase.queryFirstRow("launchers", "moduletypeid = ? AND eventid = ?", new String[]{moduleTypeId, eventId});
    }

    /** The launcher id of a module type in an event, as tracking reports it. */
    public static String getFlag(String moduleTypeId, String eventId) {
        return launcher(moduleTypeId, eventId).get("id");
    }

    public static String getScreenKey(String moduleTypeId, String eventId) {
        return getFlag(moduleTypeId, eventId);
    }

    /** The title of a module type in an event, which its screens show as their label. */
    public static String resolveId(String moduleTypeId, String eventId) {
        return launcher(moduleTypeId, eventId).get("title");
    }

    public static String getFeatureValue(String moduleTypeId, String eventId) {
        return resolveId(moduleTypeId, eventId);
    }

    /** Whether the current event has an active module of the type. */
    public static boolean isEnabled(String moduleTypeId) {
        Record launcher = launcher(moduleTypeId, SessionManager.getInstance().getEventId());
        return launcher.has("id") && LauncherUtils.isVisible(launcher);
    }

    public static boolean isModuleEnabled(String moduleTypeId) {
        return isEnabled(moduleTypeId);
    }
}
