/*
 * Offers an app update when the stored latest version is higher than the installed versionName,
 * compared part by part as numbers; a blank stored version, a null versionName or an unknown
 * package all give false.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.db.TapcrowdDatabase;

/** Whether the store has a newer version of the app than this one (the app row's "latestversion"). */
public final class AccessUtils {

    public static boolean shouldShowUpdate(Activity activity) {
        String latest = TapcrowdDatabase.queryFirstRowWithArg("app", "id", AppConfig2.appId).getString("latestversion", "");
        if (StringUtils.isEmpty(latest)) {
            return false;
        }
        try {
            String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return current != null && compare(latest, current) > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Positive when a is newer: parts split on dots and a missing part counts as 0, so "1.10"
     * against "1.9" gives 10 - 9 = 1, and "2.0" against "2" gives 0.
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }

    /**
     * Keeps only the digits, so "3b" reads 3; a part with no digits, or too long for an int, reads
     * 0.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
