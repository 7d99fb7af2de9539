/*
 * Runs a check-in sync through CheckInManager with the application-wide context, passing false as
 * its second argument.
 */
package app.launcher2;

import app.checkin2.CheckInManager;

import com.tapcrowd.app.TCApplication;

public class AppCacheHelper {
    public static void resetCache(String fromWhere) {
        CheckInManager.sync(TCApplication.getApp().getApplicationContext(), false);
    }
}
