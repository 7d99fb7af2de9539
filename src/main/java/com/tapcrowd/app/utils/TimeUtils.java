package com.tapcrowd.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Time helpers. */
public class TimeUtils {

    /** A "HH:mm" time of day in the pattern, both read in the time zone; unchanged when it can't be read. */
    public static String formatTime(Context context, String time, String pattern, String timeZone) {
        SimpleDateFormat in = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.getDefault());
        in.setTimeZone(TimeZone.getTimeZone(timeZone));
        out.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return out.format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
