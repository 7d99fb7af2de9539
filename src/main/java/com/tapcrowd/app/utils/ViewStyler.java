package com.tapcrowd.app.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.locale.AppConfig;

/** Applies the app's appearance to views. */
public final class ViewStyler {

    public static void styleText(TextView view) {
        view.setTextColor(AppConfig.getIntValue("textcolor"));
    }

    public static Drawable getTintedIcon(Activity activity, int drawableId, int color) {
        return DrawableUtils.getTintedDrawable(activity, drawableId, color);
    }

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static void tintDrawable(Activity activity, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableId);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
