package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows the app's dialogs. */
public final class DialogHelper {

    /** A message with one button; the listener hears the tap (and dismisses the dialog). */
    public static ActionDialog show(Context context, boolean cancelable, String title, String message, String button,
                                    final ActionDialog.AlertButtonListener listener) {
        final ActionDialog actionDialog = new ActionDialog();
        actionDialog.dialog = new AlertDialog.Builder(context).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).show();
        actionDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> listener.onDialogButtonClick(v, actionDialog));
        return actionDialog;
    }
}
