/*
 * Renders text as a QR code bitmap of the requested size with ZXing, black for set modules and
 * white elsewhere.
 */
package com.jalrovik.flo.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {
    public static Bitmap generate(String url, int width, int height) {
        Map<com.google.zxing.EncodeHintType, Object> hints = new HashMap<com.google.zxing.EncodeHintType, Object>(1);
        // A margin of 0 removes the quiet zone so that the code fills the bitmap.
        hints.put(com.google.zxing.EncodeHintType.MARGIN, 0);

        com.google.zxing.common.BitMatrix matrix = null;
        try {
            matrix = new com.google.zxing.MultiFormatWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }

        // Encoding failures are printed and give null instead of throwing.
        if (null == matrix) {
            return null;
        }

        // Row-major: pixel (x, y) sits at y * width + x, which matches the stride passed to
        // setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
