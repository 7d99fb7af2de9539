/*
 * Wraps ContextCompat.checkSelfPermission, returning PERMISSION_GRANTED or PERMISSION_DENIED for
 * the named permission.
 */
package compat;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class PermissionHelper {

    public static int checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}
