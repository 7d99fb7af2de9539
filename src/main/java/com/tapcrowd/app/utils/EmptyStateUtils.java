package com.tapcrowd.app.utils;

import android.view.View;
import android.widget.TextView;

import app.locale.AppConfig;

/** The text a list screen shows when it has nothing to list. */
public class EmptyStateUtils {

    /** Shows the text of the key in the view with the id. */
    public static void showEmptyState(View root, int id, String key) {
        TextView view = root.findViewById(id);
        view.setText(AppConfig.getRawString(key));
        view.setVisibility(View.VISIBLE);
    }
}
