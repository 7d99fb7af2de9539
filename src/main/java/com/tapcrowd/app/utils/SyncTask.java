package com.tapcrowd.app.utils;

import android.content.ContentValues;
import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one kind of an event's data from an API path into the local database, page by page,
 * asking only for what changed since the sync marker (the newest stored row's time). Rows stored
 * into a table get the values the task adds for it (addWhere).
 */
public abstract class SyncTask {

    protected Context context;
    /** Fetch the rows without storing them. */
    protected boolean skipLocalWrite;
    protected ApiRequest.ResponseParser parser = new ApiRequest.ResponseParser();

    private final String path;
    private final String table;
    private final int pageSize;
    private final ApiRequest request;
    private final Map<String, ContentValues> where = new HashMap<>();
    private final Map<String, String> renames = new HashMap<>();

    public SyncTask(Context context, String path, String table, int pageSize) {
        this.context = context;
        this.path = path;
        this.table = table;
        this.pageSize = pageSize;
        this.request = new ApiRequest(context, path);
    }

    protected abstract void onPreDownload();

    protected abstract void onPostDownload();

    /** The newest time of the rows already downloaded, "0" when there are none. */
    protected abstract String getSyncMarker();

    public void addParam(String name, String value) {
        request.addParam(name, value);
    }

    /** Downloaded rows of the table are stored with this column value. */
    public void addWhere(String table, String column, String value) {
        if (!where.containsKey(table)) {
            where.put(table, new ContentValues());
        }
        where.get(table).put(column, value);
    }

    /** The rows the API sends under this name go to that table. */
    public void mapTable(String name, String table) {
        renames.put(name, table);
    }

    /** Runs on the calling thread, until a page holds fewer rows than a full one. */
    public void download() {
        onPreDownload();
        parser.context = context;
        parser.parserContext = path;
        parser.columnFilter = where;
        parser.tableRenames.putAll(renames);
        parser.skipLocalWrite = skipLocalWrite;
        String marker = getSyncMarker();
        for (int page = 0; ; page++) {
            parser.params.clear();
            parser.params.addAll(request.getParams());
            parser.params.add(new BasicNameValuePair("lastsynctimestamp", marker));
            parser.params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
            parser.params.add(new BasicNameValuePair("page", String.valueOf(page)));
            parser.rowCounts.clear();
            parser.fetchAndStore();
            Integer rows = parser.rowCounts.get(table);
            if (rows == null || rows < pageSize) {
                break;
            }
        }
        onPostDownload();
    }
}
