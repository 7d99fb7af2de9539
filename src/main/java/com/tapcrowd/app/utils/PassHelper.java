package com.tapcrowd.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.callback.TextSink;

/**
 * The event's digital pass. Passes are kept by the device's wallet app, outside this app: a pass
 * is handed to the wallet as its save link (the events row's androiddigitalpass).
 */
public final class PassHelper {

    static final String WALLET_PACKAGE = "com.google.android.apps.walletnfcrel";

    /** The sink hears onReset when the hand-over starts, then onFlush, or onReplace("") when no app takes the link. */
    public static void downloadPass(Context context, String link, TextSink sink) {
        sink.onReset();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            sink.onFlush();
        } catch (ActivityNotFoundException e) {
            sink.onReplace("");
        }
    }

    public static void openWallet(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
