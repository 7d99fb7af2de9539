package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.TapcrowdDatabase;

/** What the local database holds. */
public final class DbHelper {

    public static final TableChecker tableChecker = new TableChecker();

    /** A set of the app's preferences, by name. */
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static class RegistrantTable {

        /** After a download: the registrant table gets its index by event, for the lookups that follow. */
        public static void prepare(Context context) {
            TapcrowdDatabase.getDatabase().execSQL("CREATE INDEX IF NOT EXISTS registrant_eventid ON registrant (eventid)");
        }
    }

    public static class TableChecker {

        /** The event's registrants have been downloaded, so its check-in rules can be decided here. */
        public static boolean hasEventData(Context context, String eventId) {
            return TapcrowdDatabase.countRows("registrant", "eventid = ? AND from_downloader = '1'", new String[]{eventId}) > 0;
        }
    }
}
