package com.tapcrowd.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.db.TapcrowdDatabase;

/** Formats and parses the dates the API sends ("yyyy-MM-dd HH:mm:ss"). */
public class DateFormatter {

    /** The short name of the event's time zone (the device's when the event has none). */
    public static String getEventTimeZone(String eventId) {
        String zone = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).get("timezone");
        TimeZone timeZone = StringUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /** The API's date and time, e.g. "2027-06-01 14:30:00". */
    static final String API_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The time zone that an event's times are given in. */
    public static String forEvent(String eventId) {
        return TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).get("timezone");
    }

    /** An API date and time in the pattern; a text that is no such date comes back as it is. */
    public static String formatDate(String dateTime, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new SimpleDateFormat(API_FORMAT, Locale.ENGLISH).parse(dateTime));
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    /** Today in the pattern, "" when there is no pattern. */
    public static String createFormat(String pattern) {
        return StringUtils.isEmpty(pattern) ? "" : format(new Date(), pattern);
    }

    /** A day as a list's header ("Mon 20 September"); the day is the one given, whatever the time zone. */
    public static String formatDate(Context context, Date date, String timeZone) {
        return new SimpleDateFormat("EEE dd MMMM", Locale.ENGLISH).format(date);
    }

    public static String formatTime(Context context, String time, String pattern, String timeZone) {
        return TimeUtils.formatTime(context, time, pattern, timeZone);
    }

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
