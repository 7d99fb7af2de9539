/*
 * Draws text as a barcode bitmap with ZXing, and reads the text out of a scan result; getBarcode
 * and getText return the same text.
 */
package com.tapcrowd.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.scan.ScanResult;

/** Turns text into images, such as a badge code into its barcode; and the text of a scan. */
public final class StringCallback {

    /**
     * The pixel array and bitmap take the encoder matrix's own size, not the requested width and
     * height; WriterException reaches the caller when the contents can't be encoded in the format.
     */
    public static Bitmap encodeBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major order: cell (x, y) goes to index y * width + x, so in a 3-wide matrix
                // cell (1, 2) lands at 7; set cells are black and clear ones white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static String getBarcode(ScanResult result) {
        return result.getText();
    }

    public static String getText(ScanResult result) {
        return result.getText();
    }
}
