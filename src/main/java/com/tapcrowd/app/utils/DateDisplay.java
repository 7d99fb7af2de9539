package com.tapcrowd.app.utils;

import android.app.Activity;
import android.text.format.DateFormat;

import java.util.Date;

/** Dates as the device shows them. */
public final class DateDisplay {

    /** The date and the time, in the device's formats. */
    public static String format(Activity activity, Date date) {
        return DateFormat.getDateFormat(activity).format(date) + " " + DateFormat.getTimeFormat(activity).format(date);
    }
}
