package com.tapcrowd.app.utils;

import app.scan.ScanResult;

/** The text of a scan. */
public final class StringCallback {

    public static String getBarcode(ScanResult result) {
        return result.getText();
    }

    public static String getText(ScanResult result) {
        return result.getText();
    }
}
