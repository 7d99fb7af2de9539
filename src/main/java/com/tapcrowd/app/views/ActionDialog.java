package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A dialog with action buttons. */
public class ActionDialog extends AlertDialog {

    /**
     * A tap on one of the dialog's buttons. Screens name it onClick or onButtonClick; the dialogs
     * call onClick, which goes on to onButtonClick where a screen overrides that one.
     */
    public interface AlertButtonListener {
        default void onClick(View view, ActionDialog dialog) {
            onButtonClick(view, dialog);
        }

        default void onButtonClick(View view, ActionDialog dialog) {
        }
    }

    public ActionDialog(Context context) {
        super(context);
    }
}
