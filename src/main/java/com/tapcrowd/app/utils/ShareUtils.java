package com.tapcrowd.app.utils;

/** Shares texts with other apps. */
public class ShareUtils {
}
