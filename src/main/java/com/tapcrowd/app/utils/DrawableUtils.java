package com.tapcrowd.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** Drawable helpers. */
public class DrawableUtils {

    /** Gives the texts of a screen the app's text colour; buttons keep their own. */
    public static void applyStyles(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyStyles((ViewGroup) child);
            } else if (child instanceof TextView && !(child instanceof Button)) {
                ViewStyler.styleText((TextView) child);
            }
        }
    }
}
