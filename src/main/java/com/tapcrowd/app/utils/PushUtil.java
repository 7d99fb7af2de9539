package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tapcrowd.app.TCApplication;

import java.util.UUID;

/**
 * This device's push registration. The push service itself is outside this app: the device's
 * push token is a stand-in made once and kept, and whether an event's push is on is kept here.
 */
public class PushUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    /** The token the push service knows this device by. */
    public static String getPushToken(Context context) {
        String token = prefs(context).getString("pushtoken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs(context).edit().putString("pushtoken", token).apply();
        }
        return token;
    }

    /** Opens what a push message points to: the chat it came from. */
    public static void handleIntent(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("conversationid");
        if (!StringUtils.isEmpty(conversationId)) {
            Intent extras = new Intent().putExtra("id", conversationId);
            Navigator.open(context, extras, Navigator.CHAT_SCREEN, intent.getStringExtra("title"));
        }
    }

    public static boolean isPushEnabled(String eventId) {
        return prefs(TCApplication.getApp()).getBoolean("enabled_" + eventId, false);
    }

    public static void setPushEnabled(String eventId, boolean enabled) {
        prefs(TCApplication.getApp()).edit().putBoolean("enabled_" + eventId, enabled).apply();
    }
}
