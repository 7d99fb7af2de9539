package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/** Hands things over to the device's other apps. */
public final class IntentUtils {

    /** A new email to the address, in the device's mail app. */
    public static void sendEmail(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** The number in the device's dialer, for the user to call. */
    public static void dial(Activity activity, String number, Fragment fragment) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
