package com.tapcrowd.app.utils;

/** Fixed keys shared by several screens. */
public class AppConstants {
}
