/*
 * Shows a dialog whose input field starts with the email kept in UserSession. OK saves the trimmed
 * entry back to UserSession and then runs the callback. Cancel has no listener, so the stored
 * address stays as it was.
 */
package dialog;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import app.locale.AppConfig;
import session.UserSession;

/**
 * Asks for the user's email address, with the text of the given key as its message, and keeps
 * it for the user; on OK the callback runs.
 */
public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    private final Context activity;
    private final ConfirmCallback callback;
    /**
     * The key is looked up through AppConfig.getRawString. An empty key shows no message, and the
     * key must not be null because isEmpty is called on it.
     */
    private final String messageKey;

    public ConfirmDialog(Context activity, ConfirmCallback callback, String messageKey) {
        this.activity = activity;
        this.callback = callback;
        this.messageKey = messageKey;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The stored address is "" when none was given, so the field then starts empty.
        input.setText(UserSession.getEmail(activity));
        new AlertDialog.Builder(activity)
                .setMessage(messageKey.isEmpty() ? null : AppConfig.getRawString(messageKey))
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving comes before the callback, so the callback can already read the
                        // new address through UserSession. Trimming drops spaces typed around it.
                        UserSession.setEmail(activity, input.getText().toString().trim());
                        // A null callback is allowed: OK then only saves the address.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .show();
    }
}
