package com.tapcrowd.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Drawable helpers. */
public class DrawableUtils {

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        return ViewStyler.getTintedDrawable(context, drawableId, color);
    }
}
