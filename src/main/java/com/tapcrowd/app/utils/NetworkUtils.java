/*
 * Answers whether the device has a connected network, and whether a view is null. Every network
 * check, whichever overload is called, ends in isConnected, which reads the active network from
 * the application's connectivity service.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.tapcrowd.app.TCApplication;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isOnline(Context context) {
        return isConnected();
    }

    public static boolean isNull(View view) {
        return view == null;
    }

    public static boolean isNullView(View view) {
        return view == null;
    }

    public static boolean isViewEmpty(View view) {
        return view == null;
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) TCApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both leave info null, so the check
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
