package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.locale.AppConfig;

import com.tapcrowd.app.views.Cell;

/** Applies the app's appearance to views. */
public final class ViewStyler {

    private static Snackbar snackbar;

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static void applyTint(Activity activity, int drawableId, int color) {
        tintDrawable(activity, drawableId, color);
    }

    /** Adds a cell of text (and subtitle, if any) and icon to the container. */
    public static Cell createCell(ViewGroup container, String text, String subtitle, Drawable icon) {
        Cell cell = new Cell(container.getContext(), subtitle == null ? text : text + "\n" + subtitle, icon);
        container.addView(cell);
        return cell;
    }

    public static Cell createIconCell(ViewGroup container, String text, String subtitle, Drawable icon) {
        return createCell(container, text, subtitle, icon);
    }

    /** Clear, and the separator colour while pressed. */
    public static Drawable getCellBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(AppConfig.getIntValue("cellSeparator")));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    /** A copy of a drawable resource in the colour. */
    public static Drawable getIcon(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static void hideSnackbar(Activity activity) {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /** A notice at the bottom of the screen, in the colour, until hidden. */
    public static void showSnackbar(Activity activity, String message, int color) {
        hideSnackbar(activity);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    public static void showView(int id, View root) {
        root.findViewById(id).setVisibility(View.VISIBLE);
    }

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
