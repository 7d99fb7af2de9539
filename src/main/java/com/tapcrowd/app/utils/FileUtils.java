package com.tapcrowd.app.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/** Documents: downloading them and opening them in the device's viewer. */
public final class FileUtils {

    /** Saves the file at the url in the device's downloads; the listener hears when storage is refused. */
    public static void downloadFile(Activity activity, String url, PermissionCallbacks.Listener listener) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (SecurityException | IllegalStateException e) {
            listener.onPermissionDenied();
        }
    }

    public static void openPdf(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can show the document.
        }
    }
}
