package com.tapcrowd.app.utils;

import scan.ScanEvent;

/** The code of a scan. */
public final class ScanUtils {

    public static String getScanCode(ScanEvent event) {
        return event.getCode();
    }
}
