package com.tapcrowd.app.views;

import android.app.Activity;
import android.app.AlertDialog;

import app.locale.AppConfig;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    /** An alert with a title, a message and an OK button. */
    public static void show(Activity activity, boolean cancelable, String title, String message) {
        new AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppConfig.getRawString("general_alert_button_ok"), null)
                .show();
    }

    public static void showMessage(Activity activity, boolean cancelable, String title, String message) {
        show(activity, cancelable, title, message);
    }
}
