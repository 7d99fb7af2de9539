package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.locale.AppConfig;

/** Applies the app's appearance to views. */
public final class ViewStyler {

    public static void applyTextStyle(TextView view) {
        styleText(view);
    }

    /** A tappable row's background: grey while pressed, white else. */
    public static Drawable createBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.LTGRAY));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        return background;
    }

    public static void setTextColorById(int id, int color, View root) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }

    public static void styleText(TextView view) {
        view.setTextColor(AppConfig.getIntValue("textcolor"));
    }

    /** A tinted copy of a drawable resource. */
    public static Drawable tintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static void tintDrawable(Activity activity, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableId);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
