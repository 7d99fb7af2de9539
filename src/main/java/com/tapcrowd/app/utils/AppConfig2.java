package com.tapcrowd.app.utils;

import android.util.Log;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCApplication;

/** The app's build-time identity: its app id (a string resource) and the device kind. */
public final class AppConfig2 {

    public static final String appId = TCApplication.getApp().getString(R.string.app_id);
    public static final String id = appId;
    public static final AppConfig2 instance = new AppConfig2();
    public static final boolean isTablet = TCApplication.getApp().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    /** Java code logs through AppConfig2.Logger.log, Kotlin code through AppConfig2.logger.log. */
    public static final Logger Logger = new Logger();
    public static final Logger logger = Logger;
    /** The app's own part of the names of its preference files. */
    public static final String prefsName = "app" + appId;

    public static class Logger {
        /** The logger under the name that callers of the Kotlin form use. */
        public static final Logger Companion = new Logger();

        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        public void log(String tag, String message) {
            Log.d(tag, message);
        }

        /** For Kotlin code that names the class: AppConfig2.Logger.log(tag, message). */
        public static void log(String tag, Object message) {
            Log.d(tag, String.valueOf(message));
        }

        public void log(String message) {
            Log.d("App", message);
        }

        public void logMessage(String message) {
            log(String.valueOf(message));
        }
    }
}
