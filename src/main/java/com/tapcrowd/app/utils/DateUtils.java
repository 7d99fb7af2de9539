package com.tapcrowd.app.utils;

/** Date helpers. */
public class DateUtils {
}
