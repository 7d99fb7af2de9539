package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A dialog with action buttons. */
public class ActionDialog extends AlertDialog {

    /**
     * A tap on one of the dialog's buttons. Screens name it onClick, onButtonClick or onDialogButtonClick;
     * the dialogs call onClick, which goes on to the others in that order where a screen overrides one.
     */
    public interface AlertButtonListener {
        default void onClick(View view, ActionDialog dialog) {
            onButtonClick(view, dialog);
        }

        default void onButtonClick(View view, ActionDialog dialog) {
            onDialogButtonClick(view, dialog);
        }

        default void onDialogButtonClick(View view, ActionDialog dialog) {
        }
    }

    public ActionDialog(Context context) {
        super(context);
    }
}
