package com.tapcrowd.app.utils;

import android.content.Context;

import app.db.TapcrowdDatabase;

/** What the local database holds. */
public final class DbHelper {

    public static final TableChecker tableChecker = new TableChecker();

    public static class TableChecker {

        /** The event's registrants have been downloaded, so its check-in rules can be decided here. */
        public static boolean hasEventData(Context context, String eventId) {
            return TapcrowdDatabase.countRows("registrant", "eventid = ? AND from_downloader = '1'", new String[]{eventId}) > 0;
        }
    }
}
