package com.tapcrowd.app.views;

import android.app.Activity;
import android.app.AlertDialog;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    /** A message with an OK button. */
    public static AlertDialog show(Activity activity, boolean cancelable, String title, String message) {
        return new AlertDialog.Builder(activity).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
