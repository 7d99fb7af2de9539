package com.tapcrowd.app.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dialog.ConfirmDialog;

/** This device: its id, language and units. */
public class DeviceIds {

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
