/*
 * Gives the app's settings store and answers mode questions on each call, by reading the local
 * database (the event count, the app row's legacy flag), the user session or the network state, so
 * no answer is cached. The broadcast helpers pair up: on API 33 and later, receivers registered
 * here take only broadcasts from inside the app, and sendBroadcast addresses its intent to the
 * app's own package.
 */
package com.tapcrowd.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.TCApplication;
import session.UserSession;

/** The app's modes (several events, legacy data centre, network) and its in-app broadcasts. */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /** The app's own settings. */
    public SharedPreferences getPreferences() {
        return TCApplication.getApp().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The date pattern the app's settings name for lists, "" when none. */
    public String getDateFormat() {
        return getPreferences().getString("dateformat", "");
    }

    public static boolean getHomeButton() {
        return true;
    }

    /** A container app holds several events and lets the user pick one. */
    public static boolean isContainerApp() {
        // Two or more event rows for this app id make it a container; zero or one does not.
        return TapcrowdDatabase.countRowsFiltered("events", "appid", AppConfig2.appId) > 1;
    }

    public static boolean isLoggedIn() {
        return UserSession.isLoggedIn();
    }

    public static boolean isLegacy() {
        // Only a legacy value of exactly "1" counts; a row without that column reads as "0".
        return "1".equals(TapcrowdDatabase.queryFirstRowWithArg("app", "id", AppConfig2.appId).getString("legacy", "0"));
    }

    public static boolean isNetworkEnabled() {
        return NetworkUtils.isConnected();
    }

    public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {
        // From API 33 on, the not-exported flag keeps other apps' broadcasts from reaching the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
