package com.tapcrowd.app.utils;

import android.content.SharedPreferences;

/** The app's switches kept in its preferences, by key. */
public final class Preferences {

    /** Off until the switch is turned on. */
    public static boolean getBoolean(SharedPreferences preferences, String key) {
        return preferences.getBoolean(key, false);
    }
}
