package com.tapcrowd.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.db.TapcrowdDatabase;

/**
 * This device's push registration: one pushtoken row per event, as the API answered it. The push
 * service itself is outside this app; its stand-in here is the token getPushToken makes.
 */
public class PushUtil {

    /** The token the push service gave this installation (made here, once). */
    public static synchronized String getPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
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

    /** Push counts as on for an event unless its pushtoken row says it is off. */
    public static boolean isPushEnabled(String eventId) {
        return TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", eventId).getString("enabled", "1").equals("1");
    }

    public static void setPushEnabled(String eventId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? "1" : "0");
        TapcrowdDatabase.updateRows("pushtoken", values, "eventid = ?", new String[]{eventId});
    }

    /** Registers the token for an event ("push/register") and keeps the row the API answers. Blocks. */
    public static void registerToken(Context context, String appId, String eventId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(context)));
        params.add(new BasicNameValuePair("token", getPushToken(context)));
        params.add(new BasicNameValuePair("os", "android"));
        String reply = ApiClient.request("push/register", params, context);
        try {
            JSONObject json = new JSONObject(reply);
            if ("200".equals(json.optString("status"))) {
                DataCache.storeObject("pushtoken", json.getJSONObject("data"));
            }
        } catch (JSONException | NullPointerException e) {
            AppConfig2.Logger.log("PushUtil", "push/register failed: " + e);
        }
    }
}
