package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats and parses the dates the API sends. */
public class DateFormatter {

    /** The name of the event's time zone, shown beside its times. */
    public static String getTimeZoneLabel(String eventId) {
        return TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).get("timezone");
    }

    /** The date in the device's time zone, by a SimpleDateFormat pattern. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
