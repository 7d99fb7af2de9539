/*
 * Helpers for views and drawables: hiding a view by id, walking a view tree to style its text
 * views, and producing colour-tinted drawables. The resource-based tint variants all go through
 * one tintDrawable, which mutates the drawable before setting its filter.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Drawable and view helpers. */
public class DrawableUtils {

    public static void hideViewById(int id, View root) {
        // Throws a NullPointerException when root holds no view with this id.
        root.findViewById(id).setVisibility(View.GONE);
    }

    /** Gives the texts of a screen the app's text colour; buttons keep their own. */
    public static void applyStyles(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are checked first, so nested layouts are styled recursively; Button extends
            // TextView, which is why buttons are excluded by name.
            if (child instanceof ViewGroup) {
                applyStyles((ViewGroup) child);
            } else if (child instanceof TextView && !(child instanceof Button)) {
                ViewStyler.styleText((TextView) child);
            }
        }
    }

    /** A copy of the drawable resource in the colour. */
    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable tint(Context context, int drawableId, int color) {
        return tintDrawable(context, drawableId, color);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return ViewStyler.tintDrawable(drawable, color);
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        return tintDrawable(context, drawableId, color);
    }
}
