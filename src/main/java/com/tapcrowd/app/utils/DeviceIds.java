package com.tapcrowd.app.utils;

import android.content.Context;

/** This device: its id, language and units. */
public class DeviceIds {

    /** The distance unit chosen in the settings; metric until one is chosen. */
    public static DistanceUnit getDistanceUnit(Context context) {
        return DistanceUnit.valueOf(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("metric", DistanceUnit.METRIC.toString()));
    }

    public static void setMetric(Context context, String unit) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("metric", unit).apply();
    }
}
