package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import dialog.ConfirmDialog;

import java.util.Locale;
import java.util.UUID;

/** This device: its id, language and units. */
public class DeviceIds {

    /** The language an event's data is asked in: the device's. */
    public static String getLanguage(Context context, String eventId) {
        return Locale.getDefault().getLanguage();
    }

    /** This install's own key, made once and kept in the preferences. */
    public static String getDeviceKey(Context context, SharedPreferences preferences) {
        String key = preferences.getString("devicekey", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("devicekey", key).apply();
        }
        return key;
    }

    /** The distance unit chosen in the settings; metric until one is chosen. */
    public static DistanceUnit getDistanceUnit(Context context) {
        return DistanceUnit.valueOf(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("metric", DistanceUnit.METRIC.toString()));
    }

    public static void setMetric(Context context, String unit) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("metric", unit).apply();
    }

    /** Shows the text of the key with the email address kept on this device, to change it. */
    public static void showMessage(Fragment fragment, String key) {
        new ConfirmDialog(fragment.getActivity(), null, key).show();
    }
}
