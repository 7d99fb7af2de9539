package com.tapcrowd.app.utils;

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

    /** HTML text as styled text. */
    public static CharSequence formatText(String text) {
        return Html.fromHtml(text);
    }

    /** First name and name, with a space between them when both are there. */
    public static String fullName(String firstName, String name) {
        return join(" ", firstName, name);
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
    public static String normalizeName(String name) {
        return name == null ? null : name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }
}
