package com.tapcrowd.app.utils;

import android.content.ContentValues;
import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A download of one table from the API, page by page: each page asks for the rows changed since
 * the task's sync marker and is handed to the task's parser, which stores it; the pages end with
 * one that has fewer rows than a page holds. Blocks: run it off the main thread.
 */
public abstract class SyncTask {

    protected final Context context;
    private final String path;
    private final String table;
    private final int pageSize;
    /** Set by a task whose parser writes its rows itself (true) or not. */
    protected boolean skipLocalWrite = true;
    protected ApiRequest.ResponseParser parser;
    private final List<NameValuePair> params = new ArrayList<>();
    private final Map<String, ContentValues> where = new HashMap<>();
    private final Map<String, String> renames = new HashMap<>();

    public SyncTask(Context context, String path, String table, int pageSize) {
        this.context = context;
        this.path = path;
        this.table = table;
        this.pageSize = pageSize;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /** Each row stored into the table gets the column's value. */
    public void addWhere(String table, String column, String value) {
        if (!where.containsKey(table)) {
            where.put(table, new ContentValues());
        }
        where.get(table).put(column, value);
    }

    /** A table of the reply that is stored under another name. */
    public void mapTable(String from, String to) {
        renames.put(from, to);
    }

    protected abstract void onPreDownload();

    protected abstract void onPostDownload();

    /** Where the last download got to: the rows changed after it are asked for. */
    protected abstract String getSyncMarker();

    public void download() {
        onPreDownload();
        String marker = getSyncMarker();
        for (int page = 0; ; page++) {
            parser.parserContext = path;
            parser.columnFilter = where;
            parser.tableRenames = renames;
            parser.withTempTables = true;
            parser.emptyResponse = false;
            parser.rowCounts.clear();
            parser.params = new ArrayList<>(params);
            parser.params.add(new BasicNameValuePair("timestamp", marker));
            parser.params.add(new BasicNameValuePair("page", String.valueOf(page)));
            parser.params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
            parser.fetchAndStore();
            Integer count = parser.rowCounts.get(table);
            if (parser.emptyResponse || count == null || count < pageSize) {
                break;
            }
        }
        onPostDownload();
    }
}
