package com.tapcrowd.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.TapcrowdDatabase;

/** Stores rows that the API sent into the local database (see DbSchema.syncTable). */
public final class DataCache {

    /** Stores an attendee the API sent with other data (a row with its id is replaced either way). */
    public static void saveAttendee(JSONObject attendee, boolean replace) {
        storeObject("attendees", attendee);
    }

    public static void saveRow(String table, JSONObject row) {
        storeObject(table, row);
    }

    public static void storeArray(String table, JSONArray rows) {
        TapcrowdDatabase.syncTableData(table, rows.toString());
    }

    public static void storeObject(String table, JSONObject row) {
        storeArray(table, new JSONArray().put(row));
    }
}
