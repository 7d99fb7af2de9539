/*
 * Runs one form POST to the event API on a shared pool of worker threads and hands the outcome to
 * a Callback on the main thread, where deliver sorts it into a reply, an API error or a failure.
 * The nested ResponseParser works on its own: it fetches on the caller's thread, stores each array
 * of a known table through DataCache, and counts the rows per table. Builders return this, so a
 * request is set up by chaining addParam and setCallback before execute.
 */
package com.tapcrowd.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.db.DbSchema;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to the event API, run off the main thread. Its callback hears on the main thread: the
 * reply, or its "error" text, or that the server couldn't be reached.
 */
public class ApiRequest {

    /**
     * A cached pool makes threads as needed and reuses idle ones, so requests run side by side and
     * none waits for another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected Context context;
    protected final String path;
    private final List<NameValuePair> params = new ArrayList<>();
    /**
     * May stay null; deliver then drops the outcome.
     */
    private Callback callback;

    public static abstract class Callback {
        /**
         * May throw JSONException; deliver catches it and turns it into onFailure with "Invalid
         * response: ".
         */
        protected void onResponse(JSONObject response) throws JSONException {
        }

        public void onFailure(String errorMsg) {
            AppConfig2.Logger.log("ApiRequest", errorMsg);
        }

        protected void onCancel() {
        }
    }

    public static class ResponseHandler extends Callback {
    }

    public enum HttpMethod {GET, POST}

    /** A table that rows are kept in under another name, by a key column. */
    public static class TableMapping {
        private final String tableName;
        private final String keyColumn;

        public TableMapping(String tableName, String keyColumn) {
            this.tableName = tableName;
            this.keyColumn = keyColumn;
        }

        public String getTableName() {
            return tableName;
        }

        public String getKeyColumn() {
            return keyColumn;
        }
    }

    /**
     * Fetches a reply whose "data" holds rows by table name, and stores each array of a known
     * table (renamed where asked), with the values the columnFilter gives for that table.
     */
    public static class ResponseParser {
        protected Context context;
        protected HttpMethod method = HttpMethod.POST;
        protected String parserContext;
        protected String body;
        protected boolean emptyResponse;
        protected boolean skipLocalWrite;
        protected boolean withTempTables;
        /**
         * Keyed by table name and passed whole to DataCache.storeTable along with each table's
         * rows.
         */
        protected Map<String, ContentValues> columnFilter = new HashMap<>();
        /**
         * Rows per table; an entry from an earlier fetch stays until the same table comes again or
         * a fetch fails.
         */
        protected final Map<String, Integer> rowCounts = new HashMap<>();
        protected final Map<String, String> tableRenames = new HashMap<>();
        protected final Map<String, TableMapping> tableMappings = new HashMap<>();
        final List<NameValuePair> params = new ArrayList<>();

        protected List<NameValuePair> getParams() {
            return params;
        }

        protected boolean hasDataEnvelope(JSONObject root) {
            return root.has("data") || root.has("results");
        }

        protected String fetchAndStore() {
            String response = method == HttpMethod.POST ? ApiClient.post(parserContext, params, context, body) : ApiClient.get(parserContext, params, context);
            // Set before parsing, so it stays true when a blank reply then fails and null is
            // returned.
            emptyResponse = StringUtils.isBlank(response);
            try {
                // A reply without a "data" object, or one that isn't JSON, lands in the catch
                // below.
                JSONObject data = new JSONObject(response).getJSONObject("data");
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The rename comes first, so the known-table check and the store both use the
                    // new name.
                    String table = tableRenames.containsKey(key) ? tableRenames.get(key) : key;
                    if (data.get(key) instanceof JSONArray && DbSchema.knownTables.containsKey(table)) {
                        // Rows are still counted when writing is skipped.
                        if (!skipLocalWrite) {
                            DataCache.storeTable(table, data.getJSONArray(key), columnFilter);
                        }
                        rowCounts.put(table, data.getJSONArray(key).length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // All counts go, including those of tables stored before the error; those rows are
                // not removed here.
                rowCounts.clear();
                return null;
            }
            return response;
        }
    }

    public ApiRequest(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public ApiRequest addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
        return this;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public ApiRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        // Bound to the main looper, so execute may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker and reads params there, so params should be complete before
                // execute; this is always a POST.
                final String reply = ApiClient.request(path, params, context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(reply);
                    }
                });
            }
        });
    }

    /**
     * Checks go in order: no callback, no reply ("No connection"), an "error" key, then
     * onResponse; {"error":"x"} gives onFailure("x"), while an HTTP error page that isn't JSON
     * gives "Invalid response: " and the parser's message.
     */
    void deliver(String reply) {
        if (callback == null) {
            return;
        }
        if (reply == null) {
            callback.onFailure("No connection");
            return;
        }
        try {
            JSONObject json = new JSONObject(reply);
            if (json.has("error")) {
                callback.onFailure(json.getString("error"));
            } else {
                callback.onResponse(json);
            }
        } catch (JSONException e) {
            callback.onFailure("Invalid response: " + e.getMessage());
        }
    }
}
