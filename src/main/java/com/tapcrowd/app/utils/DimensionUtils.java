/*
 * Converts density-independent pixels to screen pixels using the display's density factor.
 */
package com.tapcrowd.app.utils;

import android.content.Context;

/** Screen sizes in pixels. */
public final class DimensionUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
