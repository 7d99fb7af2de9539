package strings;

import android.content.res.Resources;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.TCApplication;

/**
 * The app's texts, by key: the string resource of that name, or the key itself when the app has
 * no such text.
 */
public final class PassStrings {

    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String get(String key) {
        return get(key, key);
    }

    public static String get(String key, String defaultValue) {
        Resources resources = TCApplication.getApp().getResources();
        int id = resources.getIdentifier(key, "string", TCApplication.getApp().getPackageName());
        return id == 0 ? defaultValue : resources.getString(id);
    }

    /** A text kept in the app's appearance rows rather than in the resources. */
    public static String getFromDB(String key) {
        return TapcrowdDatabase.queryFirstRow("appearance", "appid = ? AND controlname = ?", new String[]{appId, key}).getString("value");
    }

    public static String getByEvent(String event, String key) {
        String value = TapcrowdDatabase.queryFirstRow("eventappearance", "eventid = ? AND controlname = ?", new String[]{event, key}).getString("value", null);
        return value != null ? value : get(key);
    }

    /** The app whose texts are asked for next; event texts are asked for by their event. */
    public static void trackEvent(String app, String event) {
        appId = app;
    }

    /** Texts are read when asked for, so there is nothing kept to clear. */
    public static void clearCache() {
    }
}
