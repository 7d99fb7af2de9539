package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Dates of the device's clock and of the event's time zone. */
public final class DateRangeUtils {

    /** A device-local "yyyy-MM-dd HH:mm:ss" as the same moment in the event's time zone (unchanged when the event has none). */
    public static String toEventDateTime(String eventId, String dateTime) {
        String zone = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).getString("timezone");
        if (StringUtils.isEmpty(zone)) {
            return dateTime;
        }
        SimpleDateFormat device = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat event = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        event.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return event.format(device.parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
