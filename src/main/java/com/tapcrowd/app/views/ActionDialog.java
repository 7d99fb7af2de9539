package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.view.View;

/** A dialog with action buttons. */
public class ActionDialog {

    /** Hears a tap on the dialog's button. */
    public interface AlertButtonListener {
        void onDialogButtonClick(View view, ActionDialog dialog);
    }

    AlertDialog dialog;

    public void dismiss() {
        dialog.dismiss();
    }
}
