package com.tapcrowd.app.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.locale.AppConfig;

/** The units distances are shown in. */
public enum DistanceUnit {
    METRIC("settings_label_metric_km"),
    IMPERIAL("settings_label_metric_miles");

    private final String labelKey;

    DistanceUnit(String labelKey) {
        this.labelKey = labelKey;
    }

    public static ArrayList<DistanceUnit> all() {
        return new ArrayList<>(Arrays.asList(values()));
    }

    public String getLabel(Context context) {
        return AppConfig.getRawString(labelKey);
    }
}
