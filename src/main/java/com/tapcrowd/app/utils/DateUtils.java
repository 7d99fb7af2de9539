package com.tapcrowd.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date helpers. */
public class DateUtils {

    /** A date from one pattern into another; text that doesn't match the first stays as it is. */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A time of day as the API sends it ("HH:mm:ss" or "HH:mm") in the given pattern. */
    public static String formatTime(Context context, String time, String pattern) {
        return convertDate(time, time.length() > 5 ? "HH:mm:ss" : "HH:mm", pattern);
    }
}
