package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

/** Which features and modules an event has. */
public class FeatureFlags {

    /** The current event has a module of this type. */
    public static boolean isEnabled(String moduleTypeId) {
        return TapcrowdDatabase.countRows("launchers", "eventid = ? AND moduletypeid = ?",
                new String[]{SessionManager.getInstance().getEventId(), moduleTypeId}) > 0;
    }

    public static boolean isDisabled(String moduleTypeId) {
        return !isEnabled(moduleTypeId);
    }
}
