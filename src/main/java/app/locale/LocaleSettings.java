/*
 * Reads and writes strings in the application's private "localesettings" preferences; putString
 * uses apply, so a read right after sees the value at once while the disk write finishes later.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapcrowd.app.TCApplication;

/** Locale and appearance values kept across starts. */
public final class LocaleSettings {

    private static SharedPreferences prefs() {
        return TCApplication.getApp().getSharedPreferences("localesettings", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
