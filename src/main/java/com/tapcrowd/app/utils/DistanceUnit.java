/*
 * Enumerates the metric and imperial distance units, each holding a short label that getLabel
 * returns.
 */
package com.tapcrowd.app.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/** The units that distances are shown in. */
public enum DistanceUnit {
    METRIC("km"), IMPERIAL("mi");

    private final String label;

    DistanceUnit(String label) {
        this.label = label;
    }

    /**
     * A new, modifiable list of the units in declaration order, METRIC first.
     */
    public static ArrayList<DistanceUnit> all() {
        return new ArrayList<>(Arrays.asList(values()));
    }

    public String getLabel(Context context) {
        return label;
    }
}
