package com.tapcrowd.app.utils;

import android.app.Activity;
import android.util.TypedValue;

public final class DisplayUtils {

    /** The first letters of the first two words, upper case: "ann peeters" gives "AP". */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }

    public static int dpToPx(int dp, Activity activity) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
