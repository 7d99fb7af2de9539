/*
 * Static setters for a view's visibility.
 */
package com.tapcrowd.app.utils;

import android.view.View;

/** Shows and hides views. */
public final class ViewHelper {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike hide, whose GONE frees it.
     */
    public static void makeInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
