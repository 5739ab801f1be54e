package com.jalrovik.flo.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {
    public static Bitmap generate(String url, int width, int height) {
        Map<com.a.b.c_2, Object> hints = new HashMap<com.a.b.c_2, Object>(1);
        hints.put(com.a.b.c_2.MARGIN, 0);

        com.a.b.b.b_2 matrix = null;
        try {
            matrix = new com.a.b.e_2().a(url, com.a.b.a_2.QR_CODE, width, height, hints);
        } catch (com.a.b.h e) {
            e.printStackTrace();
        }

        if (null == matrix) {
            return null;
        }

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.a(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
