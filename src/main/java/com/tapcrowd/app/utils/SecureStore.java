package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/** Secrets kept per install, such as the database key: made at random on first use and kept after. */
public final class SecureStore {

    public static synchronized String get(Context context, String alias, String seed) {
        SharedPreferences prefs = context.getSharedPreferences("securestore", Context.MODE_PRIVATE);
        String value = prefs.getString(alias, null);
        if (value == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder(seed);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            value = sb.toString();
            prefs.edit().putString(alias, value).apply();
        }
        return value;
    }
}
