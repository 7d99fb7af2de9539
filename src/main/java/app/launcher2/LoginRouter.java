/*
 * Routes an activity by the stored login mode: for "loginenabled" or "private" it clears the
 * session, then a BaseLauncher finishes login with null while other activities close with result
 * 415. For any other mode a BaseLauncher shows its login screen and other activities close with
 * result 245.
 */
package app.launcher2;

import android.app.Activity;

import com.tapcrowd.app.modules.launcher.BaseLauncher;

import session.UserSession;

public class LoginRouter {
    public static void routeLogin(Activity activity) {
        // A null activity returns at once, so no session is cleared.
        if (activity == null) return;
        if (UserSession.getLoginMode(activity).equals("loginenabled") || UserSession.getLoginMode(activity).equals("private")) {
            UserSession.clearSession(activity);
            if (activity instanceof BaseLauncher) {
                 ((BaseLauncher) activity).finishLogin(null);
            } else {
                activity.setResult(415);
                activity.finish();
            }
        } else if (activity instanceof BaseLauncher) {
            ((BaseLauncher) activity).showLogin();
        } else {
            activity.setResult(245);
            activity.finish();
        }
    }
}
