/*
 * Checks for and asks for the write-to-storage runtime permission through the AndroidX compat
 * helpers.
 */
package com.tapcrowd.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permission helpers. */
public class PermissionUtils {

    /** Whether the app may write files to the device's storage. */
    public static boolean hasPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int requestCode) {
        // The user's answer reaches the activity's permission-result callback with the same
        // request code, so the caller must tell it apart by that code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
