package com.tapcrowd.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.TapcrowdDatabase;

/** Stores rows that the API sent into the local database (see DbSchema.syncTable). */
public final class DataCache {

    public static void storeArray(String table, JSONArray rows) {
        TapcrowdDatabase.syncTableData(table, rows.toString());
    }

    /** The signed-in user's profile, as "profile/get" sends it. */
    public static void saveProfile(JSONObject profile) {
        storeObject("registrant", profile);
    }

    public static void storeObject(String table, JSONObject row) {
        storeArray(table, new JSONArray().put(row));
    }
}
