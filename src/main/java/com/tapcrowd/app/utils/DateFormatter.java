package com.tapcrowd.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats and parses the dates the API sends ("yyyy-MM-dd HH:mm:ss"). */
public class DateFormatter {

    /** The date in the device's time zone, by a SimpleDateFormat pattern. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Date and time in the device's style, or "-" when the value is no date. */
    public static String formatDateTime(Context context, String value) {
        Date date = parse(value);
        return date == null ? "-" : android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** The date in the device's style, or "" when the value is no date. */
    public static String formatDateOrEmpty(Context context, String value) {
        Date date = parse(value);
        return date == null ? "" : android.text.format.DateFormat.getDateFormat(context).format(date);
    }
}
