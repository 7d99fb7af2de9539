package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.Intent;

/** Shares texts with other apps. */
public class ShareUtils {

    /** Offers the text (and the subject, where one is given) to the apps that take plain text. */
    public static void shareText(Context context, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
