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

        /** Registrants are looked up by their scanned code: an index makes that quick. */
        public static void prepare(Context context) {
            TapcrowdDatabase.getDatabase().execSQL("CREATE INDEX IF NOT EXISTS registrant_scancode ON registrant (eventid, scancode)");
        }
    }

    public static class TableChecker {

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("eventdata", Context.MODE_PRIVATE);
        }

        /** The event's registrants have been downloaded, so its check-in rules can be decided here. */
        public static boolean hasEventData(Context context, String eventId) {
            return prefs(context).getBoolean(eventId, false);
        }

        public static boolean isSynced(Context context, String eventId) {
            return hasEventData(context, eventId);
        }

        /** After a download: notes whether the event's registrants are held here. */
        public static void verify(Context context, String eventId) {
            boolean held = TapcrowdDatabase.countRows("registrant", "eventid = ? AND from_downloader = '1'", new String[]{eventId}) > 0;
            prefs(context).edit().putBoolean(eventId, held).apply();
        }
    }
}
