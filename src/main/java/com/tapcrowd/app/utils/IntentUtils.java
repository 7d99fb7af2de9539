package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Hands things over to the device's other apps. */
public final class IntentUtils {

    /** A new email to the address, in the device's mail app. */
    public static void sendEmail(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
