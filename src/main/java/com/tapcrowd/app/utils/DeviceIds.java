package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import androidx.fragment.app.Fragment;

import dialog.ConfirmDialog;

/** This device: its id, language and units. */
public class DeviceIds {

    /** The languages the app has texts for, by code. */
    public static final Map<String, Locale> supportedLanguages = new LinkedHashMap<>();

    static {
        supportedLanguages.put("en", Locale.ENGLISH);
        supportedLanguages.put("nl", new Locale("nl"));
        supportedLanguages.put("fr", Locale.FRENCH);
        supportedLanguages.put("de", Locale.GERMAN);
    }

    /** The time zone to show times in: the one given, else the device's. */
    public static String resolveTimeZone(Context context, String timeZone) {
        return StringUtils.isEmpty(timeZone) ? TimeZone.getDefault().getID() : timeZone;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deviceids", Context.MODE_PRIVATE);
    }

    /** A random id made on first use and kept from then on. */
    public static synchronized String getDeviceId(Context context) {
        String id = prefs(context).getString("deviceid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("deviceid", id).apply();
        }
        return id;
    }

    /** The distance unit chosen in the settings; metric until one is chosen. */
    public static DistanceUnit getDistanceUnit(Context context) {
        return DistanceUnit.valueOf(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("metric", DistanceUnit.METRIC.toString()));
    }

    /** The language chosen for the event, else the device's. */
    public static String getLanguage(Context context, String eventId) {
        return prefs(context).getString(eventId + "_language", Locale.getDefault().getLanguage());
    }

    /** Keeps a setting of an event, such as its "language". */
    public static void setPreference(Context context, String eventId, String key, String value) {
        prefs(context).edit().putString(eventId + "_" + key, value).apply();
    }

    public static void setMetric(Context context, String unit) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("metric", unit).apply();
    }

    /** Shows the text of the key with the email address kept on this device, to change it. */
    public static void showMessage(Fragment fragment, String key) {
        new ConfirmDialog(fragment.getActivity(), null, key).show();
    }
}
