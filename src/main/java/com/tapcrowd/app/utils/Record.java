package com.tapcrowd.app.utils;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the local database: column name to text value. A missing or NULL column reads as
 * null through get/getString, and as the given default through the other getters.
 */
public class Record extends HashMap<String, String> {

    /** The row's values, for callers that put into the record as a map. */
    public final HashMap<String, String> values = this;
    public final Record fields = this;

    public Record() {
    }

    /** The row's columns that hold a value: has() is false for a NULL column. */
    public Record(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (!cursor.isNull(i)) {
                put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
    }

    public String get(String key) {
        return super.get(key);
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

    /** The same as getString(key): null when missing (AppearanceManager skips such rows). */
    public String getString(String key, boolean nullable) {
        return super.get(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** With emptyAsDefault set, an empty value also reads as the default. */
    public String getStringOrDefault(String key, String defaultValue, boolean emptyAsDefault) {
        String value = getOrDefault(key, defaultValue);
        return emptyAsDefault && value.isEmpty() ? defaultValue : value;
    }

    public String getStringWithFlag(String key, String defaultValue, boolean emptyAsDefault) {
        return getStringOrDefault(key, defaultValue, emptyAsDefault);
    }

    public String getStringOpt(String key, boolean nullable) {
        return getString(key, nullable);
    }

    public String getValue(String key) {
        return super.get(key);
    }

    @Override
    public String getOrDefault(Object key, String defaultValue) {
        String value = super.get(key);
        return value == null ? defaultValue : value;
    }

    /** A URL column: null when missing. */
    public String getUrl(String key, boolean nullable) {
        return getString(key, nullable);
    }

    /** The non-empty values of the columns, in that order, with a space between. */
    public String joinValues(String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = get(keys[i]);
        }
        return StringUtils.join(" ", values);
    }

    public String optString(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /** The row has a value (not NULL) in the column. */
    public boolean contains(String key) {
        return containsKey(key);
    }

    public boolean exists(String key) {
        return containsKey(key);
    }

    public boolean has(String key) {
        return super.get(key) != null;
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
