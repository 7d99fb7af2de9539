package com.tapcrowd.app.utils;

/** This device's push registration. */
public class PushUtil {
}
