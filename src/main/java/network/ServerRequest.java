/*
 * execute sends the request and stores the reply on a new thread, then reports to the sink through
 * a main-looper Handler. store walks the reply's top-level keys as table names. It skips any key
 * whose value is not an array or whose name TapcrowdDatabase does not accept.
 */
package network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.callback.TextSink;
import app.db.TapcrowdDatabase;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.ApiClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A search on the server: the query goes to the path, and each table of the reply replaces the
 * rows of that table's temporary copy ("tmp_" + name), where the screen reads the results. The
 * sink hears the start (reset), the results stored (flush) or the failure (replace).
 */
public class ServerRequest {

    private final TextSink sink;
    private final String path;
    private final List<NameValuePair> params;

    public ServerRequest(TextSink sink, Activity activity, String path, List<NameValuePair> params) {
        this.sink = sink;
        this.path = path;
        // The list is copied, so later changes to the caller's list don't alter requests. A null
        // list counts as no parameters.
        this.params = params == null ? new ArrayList<NameValuePair>() : new ArrayList<>(params);
    }

    public void execute(final String query) {
        sink.onReset();
        // A fresh list is built per call, so repeated searches never pile up "query" entries in
        // params.
        final List<NameValuePair> requestParams = new ArrayList<>(params);
        requestParams.add(new BasicNameValuePair("query", query));
        // Because the Handler is bound to the main looper, onFlush and onReplace run on the main
        // thread whatever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean stored = store(ApiClient.request(path, requestParams, TCApplication.getApp()));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stored) {
                            sink.onFlush();
                        } else {
                            sink.onReplace(path);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any exception makes this return false, for example a reply that is not a JSON object. Tables
     * written before the failure stay written. A reply of {} stores nothing and still counts as
     * success.
     */
    private static boolean store(String reply) {
        try {
            JSONObject tables = new JSONObject(reply);
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String table = names.next();
                JSONArray rows = tables.optJSONArray(table);
                if (rows != null && TapcrowdDatabase.isValidTable(table)) {
                    // Clearing first makes each reply table replace the temporary table's rows
                    // instead of adding to them.
                    TapcrowdDatabase.clearTable("tmp_" + table);
                    TapcrowdDatabase.syncTableData("tmp_" + table, rows.toString());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
