package com.tapcrowd.app.utils;

import android.text.format.DateUtils;

/** Formats times for display. */
public class TimeFormatter {

    /** How long ago a moment was, such as "5 minutes ago". */
    public static String formatRelative(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
