package com.tapcrowd.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tapcrowd.app.utils.OptionItem;

import java.util.List;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    public interface ItemSelectListener {
        void onItemSelected(int position, String label);
    }

    /**
     * A message with an OK and a cancel button. Each button goes to its listener, which dismisses
     * the dialog; a button without a listener just dismisses it.
     */
    public static ActionDialog showConfirmDialog(Activity activity, boolean cancelable, String title, String message, String ok, String cancel,
                                                 ActionDialog.AlertButtonListener okListener, ActionDialog.AlertButtonListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable).setMessage(message)
                .setPositiveButton(ok, null).setNegativeButton(cancel, null);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.show();
        final ActionDialog actionDialog = new ActionDialog(dialog);
        listen(dialog.getButton(DialogInterface.BUTTON_POSITIVE), okListener, actionDialog);
        listen(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelListener, actionDialog);
        return actionDialog;
    }

    private static void listen(View button, final ActionDialog.AlertButtonListener listener, final ActionDialog dialog) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(v, dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /** A list of choices; the chosen one's position and label go to the listener. */
    public static void showOptionsDialog(Context context, String title, final List<OptionItem> options, final ItemSelectListener listener) {
        final String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i).getLabel();
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemSelected(which, labels[which]);
            }
        }).show();
    }
}
