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
        void onItemSelected(int itemId, String title);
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

    /** A list of choices with a title; picking one hands its id and title to the listener. */
    public static void showOptionsDialog(Context context, String title, final List<OptionItem> items, final ItemSelectListener listener) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(titles, (dialog, which) -> listener.onItemSelected(items.get(which).id, items.get(which).title)).show();
    }

    /** A list of choices; picking one hands its id and title to the listener. */
    public static void show(Context context, final List<OptionItem> items, final ItemSelectListener listener) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        new AlertDialog.Builder(context).setItems(titles, (dialog, which) -> listener.onItemSelected(items.get(which).id, items.get(which).title)).show();
    }

    /** A message with an OK button. */
    public static AlertDialog show(Activity activity, boolean cancelable, String title, String message) {
        return new AlertDialog.Builder(activity).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
