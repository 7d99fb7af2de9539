package com.tapcrowd.app.utils;

/** Formats times for display. */
public class TimeFormatter {
}
