package com.tapcrowd.app.utils;

public final class StringUtils {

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

    /** The two texts with a space between; an empty one is left out. */
    public static String join(String first, String second) {
        return join(" ", new String[]{first, second});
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
