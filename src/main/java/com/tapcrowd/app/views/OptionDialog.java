package com.tapcrowd.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.tapcrowd.app.utils.OptionItem;

import java.util.List;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {

    public interface ItemSelectListener {
        void onItemSelected(int itemId, String title);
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
    public static void show(Activity activity, boolean cancelable, String title, String message) {
        new AlertDialog.Builder(activity).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
