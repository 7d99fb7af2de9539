package com.tapcrowd.app.utils;

import android.app.Activity;
import android.util.TypedValue;

public final class DisplayUtils {

    /** Text with its runs of blanks made single, and none around it. */
    public static String cleanText(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    public static String normalizeText(String text) {
        return cleanText(text);
    }

    public static String formatName(String name) {
        return cleanText(name);
    }

    /** The first letter, in capitals, or "" for no text. */
    public static String getInitial(String text) {
        String clean = cleanText(text);
        return clean.isEmpty() ? "" : clean.substring(0, 1).toUpperCase();
    }

    /** The initials of the first two words of a name. */
    public static String getInitials(String name) {
        String[] words = cleanText(name).split(" ");
        return getInitial(words[0]) + (words.length > 1 ? getInitial(words[1]) : "");
    }

    public static int dpToPx(float dp, Activity activity) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
