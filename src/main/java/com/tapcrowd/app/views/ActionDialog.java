package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.view.View;

/** A dialog with action buttons. */
public class ActionDialog {

    /** Hears a tap on one of the dialog's buttons; the dialog stays up until it is dismissed. */
    public interface AlertButtonListener {
        void onButtonClick(View view, ActionDialog dialog);
    }

    private final AlertDialog dialog;

    ActionDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
