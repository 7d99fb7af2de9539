package com.tapcrowd.app.utils;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the local database: column name to text value. Missing columns read as "" through
 * get/getString, and as the given default through the other getters.
 */
public class Record extends HashMap<String, String> {

    /** The record's columns, for the callers that reach them as a map of their own. */
    public final Map<String, String> fields = this;
    /** The row's values, for callers that put into the record as a map. */
    public final HashMap<String, String> values = this;

    public Record() {
    }

    public Record(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    public String get(String key) {
        String value = super.get(key);
        return value == null ? "" : value;
    }

    public String get(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /** A LiveData that holds the record. */
    public static LiveData<Record> getMutableLiveTCObject(Record record) {
        return new MutableLiveData<>(record);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getString(String key, String defaultValue) {
        String value = super.get(key);
        return value == null ? defaultValue : value;
    }

    /** With nullable set, a missing column reads as null instead of "". */
    public String getString(String key, boolean nullable) {
        return nullable ? super.get(key) : get(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String getValue(String key) {
        return super.get(key);
    }

    @Override
    public String getOrDefault(Object key, String defaultValue) {
        String value = super.get(key);
        return value == null ? defaultValue : value;
    }

    public String optString(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public boolean hasColumn(String key) {
        return containsKey(key);
    }

    public boolean hasValue(String key) {
        return !StringUtils.isEmpty(super.get(key));
    }
}
