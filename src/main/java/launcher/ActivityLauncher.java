/*
 * Starts the given intent from the given activity, adding no flags or options.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's activities. */
public final class ActivityLauncher {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
