package com.tapcrowd.app.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Formats times for display. */
public class TimeFormatter {

    /** A date in the given pattern, in the device's date format; as it is when it doesn't parse. */
    public static String formatDate(Context context, String value, String pattern) {
        try {
            return DateFormat.getDateFormat(context).format(new SimpleDateFormat(pattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** A time in the given pattern, in the device's time format; as it is when it doesn't parse. */
    public static String formatTime(Context context, String value, String pattern) {
        try {
            return DateFormat.getTimeFormat(context).format(new SimpleDateFormat(pattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** How long ago a moment was, such as "5 minutes ago". */
    public static String formatRelative(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
