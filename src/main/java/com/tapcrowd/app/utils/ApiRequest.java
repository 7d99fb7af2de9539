package com.tapcrowd.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to the event API, run off the main thread. Its callback hears on the main thread: the
 * reply, or its "error" text, or that the server couldn't be reached.
 */
public class ApiRequest {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected Context context;
    protected final String path;
    private final List<NameValuePair> params = new ArrayList<>();
    private Callback callback;

    public static abstract class Callback {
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

    /** Where a table's rows go instead: another table, keyed by one of its columns. */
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
     * Fetches one reply of a download (a SyncTask sets it up) and stores its tables: renamed where
     * tableRenames says, with the columnFilter's values added to their rows, and with a "tmp_" copy
     * of the schema's temporary tables when withTempTables is set. rowCounts gets each table's count.
     */
    public static abstract class ResponseParser {
        protected HttpMethod method = HttpMethod.POST;
        /** The API path the reply comes from. */
        protected String parserContext;
        /** A request body in place of the form parameters; the downloads here send none. */
        protected String body;
        protected boolean emptyResponse;
        protected boolean withTempTables;
        protected Map<String, ContentValues> columnFilter = new HashMap<>();
        protected Map<String, Integer> rowCounts = new HashMap<>();
        protected Map<String, String> tableRenames = new HashMap<>();
        protected Map<String, TableMapping> tableMappings = new HashMap<>();
        protected List<NameValuePair> params = new ArrayList<>();

        protected List<NameValuePair> getParams() {
            return params;
        }

        /** The reply's tables stand under "data" (or "results"). */
        protected boolean hasDataEnvelope(JSONObject root) {
            return root.has("data") || root.has("results");
        }

        /** Fetches and stores the reply; its text is returned. */
        protected abstract String fetchAndStore();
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
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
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
