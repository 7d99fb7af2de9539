package com.tapcrowd.app.utils;

/** Runs a screen's work off the main thread and hands the result back on it. */
public class BackgroundTaskUtil {
}
