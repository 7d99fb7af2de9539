package com.tapcrowd.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.text.format.DateFormat;

import com.tapcrowd.app.utils.OptionItem;

import java.util.List;

import app.locale.AppConfig;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    /** A message with an OK button; cancelable lets a tap beside it close it too. */
    public static void showMessage(Activity activity, boolean cancelable, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Asks for a time of day, starting at the given one, in the device's 12 or 24 hours. */
    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        new TimePickerDialog(context, listener, hour, minute, DateFormat.is24HourFormat(context)).show();
    }

    public interface ItemSelectListener {
        void onItemSelected(int itemId, String title);
    }

    /**
     * A message with an OK and a cancel button. Each button goes to its listener, which dismisses
     * the dialog; a button without a listener just dismisses it.
     */
    public static ActionDialog showConfirmDialog(Activity activity, boolean cancelable, String title, String message, String ok, String cancel,
                                                 ActionDialog.AlertButtonListener okListener, ActionDialog.AlertButtonListener cancelListener) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        if (title != null && !title.isEmpty()) {
            dialog.setTitle(title);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, (DialogInterface.OnClickListener) null);
        dialog.show();
        listen(dialog.getButton(DialogInterface.BUTTON_POSITIVE), okListener, dialog);
        listen(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelListener, dialog);
        return dialog;
    }

    private static void listen(View button, final ActionDialog.AlertButtonListener listener, final ActionDialog dialog) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, dialog);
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

    public static ActionDialog show(Activity activity, boolean cancelable, String title, String message, String button, ActionDialog.AlertButtonListener listener) {
        return showOptions(activity, cancelable, title, message, button, listener);
    }

    public static ActionDialog showAlert(Context context, boolean cancelable, String title, String message) {
        return showOptions((Activity) context, cancelable, title, message, AppConfig.getRawString("general_alert_button_ok"), null);
    }

    /** A message with an OK button. */
    public static AlertDialog show(Activity activity, boolean cancelable, String title, String message) {
        return new AlertDialog.Builder(activity).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
