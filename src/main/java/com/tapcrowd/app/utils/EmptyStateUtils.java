package com.tapcrowd.app.utils;

import android.view.View;
import android.widget.TextView;

import app.locale.AppConfig;

/** The texts a screen shows by key: hints, labels and what it shows when it has nothing to list. */
public class EmptyStateUtils {

    public static void setHint(TextView view, String key) {
        view.setHint(AppConfig.getRawString(key));
    }

    public static void setHint(View root, int id, String key) {
        setHintById(root, id, key);
    }

    public static void setHintById(View root, int id, String key) {
        setHint((TextView) root.findViewById(id), key);
    }

    public static void setLabel(TextView view, String key) {
        view.setText(AppConfig.getRawString(key));
    }

    public static void setLabelById(View root, int id, String key) {
        setLabel((TextView) root.findViewById(id), key);
    }

    public static void setPlaceholder(TextView field, String key) {
        setHint(field, key);
    }

    public static void setText(View root, int id, String key) {
        showEmptyState(root, id, key);
    }

    /** Shows the text of the key in the view with the id. */
    public static void showEmptyState(View root, int id, String key) {
        TextView view = root.findViewById(id);
        view.setText(AppConfig.getRawString(key));
        view.setVisibility(View.VISIBLE);
    }
}
