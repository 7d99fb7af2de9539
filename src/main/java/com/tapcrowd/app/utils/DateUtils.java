package com.tapcrowd.app.utils;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date helpers. */
public class DateUtils {

    /** A time given in the pattern, in the device's time format (12 or 24 hours); other text comes back as it is. */
    public static String formatTime(Activity activity, String time, String pattern) {
        try {
            return android.text.format.DateFormat.getTimeFormat(activity).format(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
