/*
 * Posts a refresh of a TCActivity onto that activity's UI thread, so a refresh can be asked for
 * from any thread.
 */
package app.launcher2;

import com.tapcrowd.app.TCActivity;

public class UiRunner {
    private static void refreshActivity(TCActivity activity) {
        activity.refresh();
    }

    public static void postRefresh(TCActivity activity) {
        activity.runOnUiThread(() -> refreshActivity(activity));
    }
}
