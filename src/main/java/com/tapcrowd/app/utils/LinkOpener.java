package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens a web link in the device's browser. */
public final class LinkOpener {

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
