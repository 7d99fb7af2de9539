package com.tapcrowd.app.utils;

import android.view.View;

/** Drawable and view helpers. */
public class DrawableUtils {

    public static void hideViewById(int id, View root) {
        root.findViewById(id).setVisibility(View.GONE);
    }
}
