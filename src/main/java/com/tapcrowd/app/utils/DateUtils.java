package com.tapcrowd.app.utils;

import android.app.Activity;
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

    /** A time given in the pattern, in the device's time format (12 or 24 hours); other text comes back as it is. */
    public static String formatTime(Activity activity, String time, String pattern) {
        try {
            return android.text.format.DateFormat.getTimeFormat(activity).format(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
