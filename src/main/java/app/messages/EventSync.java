/*
 * Sends the app id, the event id and the event's saved timestamp to "event/get", then writes each
 * array in the reply whose key names a valid table through DataCache.storeArray. It then saves the
 * reply's timestamp on the event row and sets datafromgeteventcall to "1". The timestamp saved by
 * one successful run is what the next request sends. syncEvents runs this for the session's
 * current event and drops the result.
 */
package app.messages;

import android.content.ContentValues;
import android.content.Context;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.SessionManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Downloads the current event's data ("event/get") into the local database. Blocks: run it off the main thread. */
public final class EventSync {

    public static void syncEvents(Context context) {
        syncEvent(context, SessionManager.getInstance().getEventId());
    }

    /** Stores each table of the reply; false when the server can't be reached or its reply can't be read. */
    public static boolean syncEvent(Context context, String eventId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", AppConfig2.appId));
        params.add(new BasicNameValuePair("eventid", eventId));
        // When the event row has no timestamp, "0" is sent.
        params.add(new BasicNameValuePair("timestamp", TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).getString("timestamp", "0")));
        String reply = ApiClient.request("event/get", params, context);
        // With no reply, nothing in the database changes.
        if (reply == null) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(reply);
            for (Iterator<String> tables = data.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONArray rows = data.optJSONArray(table);
                // Keys whose value is not an array, such as "timestamp", give null here and are
                // skipped, as are names that are not tables.
                if (rows != null && TapcrowdDatabase.isValidTable(table)) {
                    DataCache.storeArray(table, rows);
                }
            }
            // The new timestamp is stored only after every table is written, so an exception while
            // storing leaves the old timestamp in place for the next request.
            ContentValues values = new ContentValues();
            values.put("timestamp", data.optString("timestamp", "0"));
            values.put("datafromgeteventcall", "1");
            TapcrowdDatabase.updateRows("events", values, "id = ?", new String[]{eventId});
            return true;
        } catch (Exception e) {
            AppConfig2.Logger.log("EventSync", "event/get for " + eventId + " failed: " + e);
            return false;
        }
    }
}
