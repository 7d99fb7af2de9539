package com.tapcrowd.app.utils;

import android.content.Context;
import android.text.Html;

import app.db.TapcrowdDatabase;

public final class StringUtils {

    /** A conversation's title: its name, else the other registrant's name in a one-on-one chat. */
    public static String conversationTitle(Record conversation) {
        if (conversation.hasValue("name")) {
            return conversation.get("name");
        }
        Record registrant = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", conversation.get("one_on_one_registrant_id"));
        return fullName(registrant.get("firstname"), registrant.get("name"));
    }

    public static String initials(String first, String last) {
        return getInitials(first, last);
    }

    /** HTML text as styled text. */
    public static CharSequence formatText(String text) {
        return Html.fromHtml(text);
    }

    /** First name and name, with a space between them when both are there. */
    public static String fullName(String firstName, String name) {
        return join(" ", firstName, name);
    }

    /** Only the first letter of each given part, such as "JD" for John and Doe. */
    public static String getInitials(String first, String last) {
        return DisplayUtils.getInitial(first) + DisplayUtils.getInitial(last);
    }

    /** A value and what belongs to it (such as its time zone), on lines of their own. */
    public static String formatWithSeparator(String separator, String value, String suffix) {
        return join(separator, value, suffix);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** Text as the user typed it, less the blanks around it. */
    public static String sanitize(String text) {
        return text == null ? "" : text.trim();
    }

    public static String clean(String text) {
        return sanitize(text);
    }

    public static String cleanText(String text) {
        return sanitize(text);
    }

    /** A first name and a last name as one. */
    public static String joinNames(String first, String last) {
        return fullName(sanitize(first), sanitize(last));
    }

    public static String joinName(String first, String last) {
        return joinNames(first, last);
    }

    /** Two names, with a space between them when both are there. */
    public static String join(String first, String second) {
        return fullName(first, second);
    }

    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }

    /** The text to share an item by: its title. */
    public static String toShareText(String title) {
        return title;
    }

    /** The text inside one pair of surrounding double quotes, else the text as it is. */
    public static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Lower case, with every character that can't stand in a table name turned into '_'. */
    /** "10 Mar 2027 - 12 Mar 2027" from two API dates; one date when both are on the same day. */
    public static String formatDateRange(Context context, String from, String to) {
        String start = DateFormatter.formatDate(from, "d MMM yyyy");
        String end = DateFormatter.formatDate(to, "d MMM yyyy");
        return isEmpty(end) || end.equals(start) ? start : start + " - " + end;
    }

    public static String normalizeName(String name) {
        return name == null ? null : name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }
}
