package com.tapcrowd.app.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.locale.AppConfig;

/** The text a list screen shows when it has nothing to list, and other texts set by key. */
public class EmptyStateUtils {

    public static void setText(View root, int id, String key) {
        showEmptyState(root, id, key);
    }

    /** Shows the text of the key in the view with the id. */
    public static void showEmptyState(View root, int id, String key) {
        TextView view = root.findViewById(id);
        view.setText(AppConfig.getRawString(key));
        view.setVisibility(View.VISIBLE);
    }

    public static void setHint(View root, int id, String key) {
        ((TextView) root.findViewById(id)).setHint(AppConfig.getRawString(key));
    }

    public static void setPlaceholder(EditText field, String key) {
        field.setHint(AppConfig.getRawString(key));
    }
}
