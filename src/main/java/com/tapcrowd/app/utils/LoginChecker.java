/*
 * Copies the scalar fields of one JSON object into the "checklogin" shared preferences, storing
 * each as a string under its field name.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/** Keeps the app's login settings from "app/get" (such as its login mode) for UserSession. */
public final class LoginChecker {

    public static final String PREFS = "checklogin";

    public static void store(Context context, JsonReader reader) throws IOException {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Objects, arrays and nulls are skipped, so a field sent as null leaves any earlier
            // stored value in place.
            if (reader.peek() == JsonToken.BEGIN_OBJECT || reader.peek() == JsonToken.BEGIN_ARRAY || reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                // Booleans are stored as "true" or "false". Numbers and strings reach the else
                // branch and are read as text by nextString.
                editor.putString(name, String.valueOf(reader.nextBoolean()));
            } else {
                editor.putString(name, reader.nextString());
            }
        }
        reader.endObject();
        editor.apply();
    }
}
