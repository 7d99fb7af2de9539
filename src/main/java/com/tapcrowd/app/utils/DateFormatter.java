package com.tapcrowd.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.db.TapcrowdDatabase;

/** Formats and parses the dates the API sends. */
public class DateFormatter {

    /** The short name of the event's time zone (the device's when the event has none). */
    public static String getEventTimeZone(String eventId) {
        String zone = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).get("timezone");
        TimeZone timeZone = StringUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /** The date in the device's time zone, by a SimpleDateFormat pattern. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
