package com.tapcrowd.app.utils;

import app.db.TapcrowdDatabase;

/** Formats and parses the dates the API sends. */
public class DateFormatter {

    /** The name of the event's time zone, shown beside its times. */
    public static String getTimeZoneLabel(String eventId) {
        return TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).get("timezone");
    }
}
