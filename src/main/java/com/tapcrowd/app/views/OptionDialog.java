package com.tapcrowd.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.locale.AppConfig;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    /** A message with one button, which goes to the listener. */
    public static ActionDialog showOptions(Activity activity, boolean cancelable, String title, String message, String button, final ActionDialog.AlertButtonListener listener) {
        final ActionDialog dialog = new ActionDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(which), dialog);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static ActionDialog showAlert(Context context, boolean cancelable, String title, String message) {
        return showOptions((Activity) context, cancelable, title, message, AppConfig.getRawString("general_alert_button_ok"), null);
    }
}
