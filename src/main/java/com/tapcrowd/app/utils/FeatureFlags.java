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
}
