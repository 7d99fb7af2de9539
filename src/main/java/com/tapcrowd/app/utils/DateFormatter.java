package com.tapcrowd.app.utils;

/** Formats and parses the dates the API sends. */
public class DateFormatter {
}
