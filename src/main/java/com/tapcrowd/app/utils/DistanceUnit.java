package com.tapcrowd.app.utils;

import android.content.Context;

/** The units that distances are shown in. */
public enum DistanceUnit {
    METRIC("km"), IMPERIAL("mi");

    private final String label;

    DistanceUnit(String label) {
        this.label = label;
    }

    public String getLabel(Context context) {
        return label;
    }
}
