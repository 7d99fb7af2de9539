package com.tapcrowd.app.utils;

import android.text.Html;

public final class StringUtils {

    /** HTML text as styled text. */
    public static CharSequence formatText(String text) {
        return Html.fromHtml(text);
    }

    /** First name and name, with a space between them when both are there. */
    public static String fullName(String firstName, String name) {
        return join(" ", firstName, name);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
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

    /** Lower case, with every character that can't stand in a table name turned into '_'. */
    public static String normalizeName(String name) {
        return name == null ? null : name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }
}
