package com.tapcrowd.app.utils;

import android.app.Activity;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int dpToPx(int dp, Activity activity) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
