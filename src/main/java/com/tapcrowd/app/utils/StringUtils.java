package com.tapcrowd.app.utils;

public final class StringUtils {

    /** First and last name with a space between, leaving out either when it is empty. */
    public static String fullName(String firstName, String lastName) {
        return join(" ", firstName, lastName);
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
