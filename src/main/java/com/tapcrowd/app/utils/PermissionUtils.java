package com.tapcrowd.app.utils;

/** Runtime permission helpers. */
public class PermissionUtils {
}
