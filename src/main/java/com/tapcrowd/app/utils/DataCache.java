package com.tapcrowd.app.utils;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.db.TapcrowdDatabase;

import java.util.Map;

/** Stores rows that the API sent into the local database (see DbSchema.syncTable). */
public final class DataCache {

    /** Stores the rows, each with the values added. */
    public static void cacheWithMap(String table, JSONArray rows, Map<String, ContentValues> values) {
        cacheWithValues(table, rows, values.get(table), null, null);
    }

    public static void cacheRows(String table, JSONArray rows) {
        storeArray(table, rows);
    }

    /** Stores the rows, each with the values added and, when given, its column to the value of its field from. */
    public static void cacheWithValues(String table, JSONArray rows, ContentValues values, String column, String from) {
        JSONArray stored = new JSONArray();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
                if (values != null) {
                    for (String key : values.keySet()) {
                        row.put(key, values.getAsString(key));
                    }
                }
                if (column != null) {
                    row.put(column, row.opt(from));
                }
                stored.put(row);
            }
        } catch (JSONException e) {
            AppConfig2.Logger.log("DataCache", table + ": " + e);
        }
        storeArray(table, stored);
    }

    public static void saveArray(String table, JSONArray rows) {
        storeArray(table, rows);
    }

    /** Each row first replaces the rows that share its values of the unique columns (the where clause names them). */
    public static void saveArrayUnique(String table, JSONArray rows, String where, String[] uniqueColumns) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String[] args = new String[uniqueColumns.length];
            for (int c = 0; c < args.length; c++) {
                args[c] = row.optString(uniqueColumns[c]);
            }
            TapcrowdDatabase.deleteWhere(table, where, args);
            storeObject(table, row);
        }
    }

    public static void saveObject(String table, JSONObject row) {
        storeObject(table, row);
    }

    public static void saveRegistrant(JSONObject registrant) {
        storeObject("registrant", registrant);
    }

    /** A lead as "lead/get" sends it (deleted ones are not passed): kept as synced. */
    public static void saveLead(JSONObject lead) throws JSONException {
        storeObject("leads", lead.put("deleted", "0").put("synced", "1"));
    }

    public static void store(String table, JSONObject row) {
        storeObject(table, row);
    }

    /** Stores an attendee the API sent with other data (a row with its id is replaced either way). */
    public static void saveAttendee(JSONObject attendee, boolean replace) {
        storeObject("attendees", attendee);
    }

    public static void saveRow(String table, JSONObject row) {
        storeObject(table, row);
    }

    /** Rows of a table, each with the values the filter gives for that table. */
    public static void storeTable(String table, JSONArray rows, Map<String, ContentValues> filter) throws JSONException {
        ContentValues values = filter == null ? null : filter.get(table.startsWith("tmp_") ? table.substring(4) : table);
        if (values != null) {
            for (int i = 0; i < rows.length(); i++) {
                for (String column : values.keySet()) {
                    rows.getJSONObject(i).put(column, values.getAsString(column));
                }
            }
        }
        storeArray(table, rows);
    }

    /** Rows kept in the mapped table: each replaces the stored rows with its value of the key column. */
    public static void storeTableMapped(String table, JSONArray rows, Map<String, ContentValues> filter, String mappedTable, String keyColumn) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            TapcrowdDatabase.deleteRows(mappedTable, keyColumn, rows.getJSONObject(i).optString(keyColumn));
        }
        storeTable(mappedTable, rows, filter);
    }

    public static void storeArray(String table, JSONArray rows) {
        TapcrowdDatabase.syncTableData(table, rows.toString());
    }

    /** The signed-in user's profile, as "profile/get" sends it. */
    public static void saveProfile(JSONObject profile) {
        storeObject("registrant", profile);
    }

    /**
     * Stores a conversation the API sent and its participants. Its local columns (last message,
     * unread count, muted) stay; a chat with no name gets the other participant as its
     * one_on_one_registrant_id.
     */
    public static void storeConversation(JSONObject conversation, String registrantId) throws JSONException {
        String id = conversation.getString("id");
        ContentValues values = new ContentValues();
        for (String column : new String[]{"eventid", "name", "pubnubchannelid", "public", "fromorganizer", "allowreply"}) {
            if (conversation.has(column)) {
                values.put(column, conversation.isNull(column) ? null : conversation.getString(column));
            }
        }
        JSONArray participants = conversation.optJSONArray("participants");
        if (participants != null) {
            TapcrowdDatabase.deleteRows("conversationparticipant", "conversationid", id);
            for (int i = 0; i < participants.length(); i++) {
                JSONObject participant = participants.getJSONObject(i);
                ContentValues row = new ContentValues();
                row.put("conversationid", id);
                row.put("registrantid", participant.getString("registrantid"));
                row.put("status", participant.optString("status", "joined"));
                TapcrowdDatabase.insertRow("conversationparticipant", row);
                if (StringUtils.isEmpty(conversation.optString("name")) && !participant.getString("registrantid").equals(registrantId)) {
                    values.put("one_on_one_registrant_id", participant.getString("registrantid"));
                }
            }
        }
        if (TapcrowdDatabase.updateRows("conversation", values, "id = ?", new String[]{id}) == 0) {
            values.put("id", id);
            TapcrowdDatabase.insertRow("conversation", values);
        }
    }

    public static void storeObject(String table, JSONObject row) {
        storeArray(table, new JSONArray().put(row));
    }
}
