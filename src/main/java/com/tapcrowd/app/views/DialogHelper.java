/*
 * Builds, shows and returns a one-button ActionDialog whose button tap goes to the listener's
 * onClick.
 */
package com.tapcrowd.app.views;

import android.content.Context;
import android.content.DialogInterface;

/** Shows the app's dialogs. */
public final class DialogHelper {

    /** A message with one button; the listener hears the tap. */
    public static ActionDialog show(Context context, boolean cancelable, String title, String message, String button,
                                    final ActionDialog.AlertButtonListener listener) {
        final ActionDialog dialog = new ActionDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The listener gets null for the view, and AlertDialog closes itself after this handler
        // runs.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button, (d, which) -> listener.onClick(null, dialog));
        dialog.show();
        return dialog;
    }
}
