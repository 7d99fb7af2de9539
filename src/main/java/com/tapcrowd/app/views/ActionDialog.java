package com.tapcrowd.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A dialog with action buttons. */
public class ActionDialog extends AlertDialog {

    /** A tap on one of the dialog's buttons. */
    public interface AlertButtonListener {
        void onClick(View view, ActionDialog dialog);
    }

    public ActionDialog(Context context) {
        super(context);
    }
}
