package com.tapcrowd.app.utils;

/** Time helpers. */
public class TimeUtils {
}
