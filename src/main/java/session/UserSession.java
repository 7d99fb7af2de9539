package session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.LoginChecker;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user, kept across starts, and the app's login mode. */
public final class UserSession {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("usersession", Context.MODE_PRIVATE);
    }

    /** The credentials the API checks a signed-in user's changes by. */
    public static List<BasicNameValuePair> getAuthParams(Context context) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("login", prefs(context).getString("login", "")));
        params.add(new BasicNameValuePair("passhash", prefs(context).getString("passhash", "")));
        return params;
    }

    public static Record getCurrentRecord(Context context) {
        return getRecord(context);
    }

    public static Record current(Context context) {
        return getRecord(context);
    }

    /**
     * The signed-in user's own settings, such as whether others may find them: "isdiscoverable"
     * follows the user's registrant row, where the server's data and the networking settings keep it.
     */
    public static SharedPreferences getPreferences(Context context) {
        String discoverable = getRecord(context).getString("isdiscoverable", "0");
        prefs(context).edit().putString("isdiscoverable", discoverable).apply();
        return prefs(context);
    }

    public static Record getUser(Context context) {
        return getRecord(context);
    }

    /** The email address the user gave on this device; "" when none. */
    public static String getEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    public static String getUserEmail(Context context) {
        return getEmail(context);
    }

    public static void setEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    /** The signed-in attendee: the user signs in as one of the event's attendees. */
    public static String getAttendeeId(Context context) {
        return getUserId(context);
    }

    /** The user's own settings for an event. */
    public static SharedPreferences getPreferences(Context context, String eventId) {
        return context.getSharedPreferences("user_" + getUserId(context) + "_" + eventId, Context.MODE_PRIVATE);
    }

    /** What the user's own data is kept under: the signed-in user, else the email address given here. */
    public static String getToken(Context context) {
        String userId = getUserId(context);
        return userId != null ? userId : getEmail(context);
    }

    /** Without a connection the app works from what it holds. */
    public static boolean isOffline(Context context) {
        return !NetworkUtils.isConnected();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userid", null);
    }

    public static String getExternalId(Context context) {
        return getRecord(context).getString("external_id", null);
    }

    /** The signed-in user's registrant row; empty when nobody is signed in. */
    public static Record getRecord(Context context) {
        return TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", String.valueOf(getUserId(context)));
    }

    public static Record getRegistrant(Context context, SessionManager session) {
        return getRegistrant(context);
    }

    /** The signed-in attendee's registrant record: the user id that sign-in keeps. */
    public static String getRegistrantId(Context context) {
        return getUserId(context);
    }

    public static String getRegistrantId(Context context, SessionManager session) {
        return getRegistrantId(context);
    }

    public static Record getUserRecord(Context context) {
        return getRecord(context);
    }

    /** The form a lead is asked about after a scan: the form of the event's leads module (type 91), if it has one. */
    public static String getFormId(Context context) {
        Record launcher = TapcrowdDatabase.queryFirstRow("launchers", "eventid = ? AND moduletypeid = ?",
                new String[]{SessionManager.getInstance().getEventId(), "91"});
        return TapcrowdDatabase.queryFirstRowWithArg("forms", "launcherid", launcher.getString("id", "")).getString("id", null);
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("sessionid", null);
    }

    public static Record getCurrentUser(Context context) {
        return getRecord(context);
    }

    public static Record getCurrentRegistrant(Context context) {
        return getRecord(context);
    }

    public static Record getRegistrant(Context context) {
        return getRecord(context);
    }

    /** The session is kept in preferences and read on each call, so the user is there to read. */
    public static Record load(Context context) {
        return getRecord(context);
    }

    /** Only a signed-in user can choose to post anonymously; without one every post is anonymous. */
    public static boolean isAnonymousAllowed(Context context) {
        return isLoggedIn(context);
    }

    public static boolean isSignedIn() {
        return isLoggedIn();
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(TCApplication.getApp());
    }

    public static boolean isLoggedIn(Context context) {
        return getUserId(context) != null;
    }

    /** "attendee" for a signed-in user, else "public". */
    public static String getUserType(Context context) {
        return isLoggedIn(context) ? "attendee" : "public";
    }

    /** "loginenabled", "private" or "public", as the app's "checklogin" settings give it. */
    public static String getLoginMode(Context context) {
        return context.getSharedPreferences(LoginChecker.PREFS, Context.MODE_PRIVATE).getString("loginmode", "public");
    }

    /**
     * Keeps the user and the API's session id; with signedIn false the user counts as signed out.
     * Nothing listens for session changes, so notify has nothing to tell.
     */
    public static void saveSession(Context context, String userId, String sessionId, boolean signedIn, boolean notify) {
        prefs(context).edit().putString("userid", signedIn ? userId : null).putString("sessionid", sessionId).apply();
    }

    /** Keeps what the user signed in with, which getAuthParams sends. */
    public static void saveLogin(Context context, String login, String passhash) {
        prefs(context).edit().putString("login", login).putString("passhash", passhash).apply();
    }

    /** The data centre that an event's data is served from. */
    public static void setEnvironment(String appId, String eventId, String dataCenter) {
        prefs(TCApplication.getApp()).edit().putString("environment_" + appId + "_" + eventId, dataCenter).apply();
    }

    public static void clearSession(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** A module needs a signed-in user when its launchers row says so and nobody is signed in. */
    public static boolean requiresLogin(Activity activity, String launcherId) {
        return "1".equals(TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId).getString("requireslogin", "0"))
                && !isLoggedIn(activity);
    }

    /** Opens the login screen for a module; the fragment hears the result. */
    public static void showLogin(Activity activity, Fragment fragment, String launcherId, String title) {
        Intent intent = Login.createIntent(activity);
        intent.putExtra("loginFromModule", true);
        intent.putExtra("launcherid", launcherId);
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, 0);
    }
}
