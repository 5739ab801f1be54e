/*
 * Reads the default display's dimensions and renders text as a QR-code image into an ImageView.
 * updateQrCode encodes with ZXing using no built-in margin. addQuietZone then crops the result to
 * its dark modules and pads it with a chosen border, and toBitmap paints the matrix into an
 * ARGB_8888 bitmap.
 */
package com.jalrovik.suspension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.Hashtable;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    // 将二维码矩阵转为Bitmap
    private static Bitmap toBitmap(BitMatrix bitMatrix) {
        // Builds a row-major pixel array at index y * w + x, using the dark color for set bits and
        // the light color for clear bits, then copies it in with stride w. A 3x2 matrix fills six
        // pixels, with row 1 starting at index 3.
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();

        int darkColor = Color.BLACK;
        int lightColor = -1711276033; // semi-transparent white

        Log.d("CommonUtils", "createBitmap ，" + "width=" + w + ",height=" + h);
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? darkColor : lightColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Crops to the rectangle enclosing the set bits, returned as left, top, width, height, and
     * adds border on each side. With border 10 and a 200-wide rectangle, the result is 220 wide
     * and source column rec[0] lands at column 10.
     */
    private static BitMatrix addQuietZone(BitMatrix bitMatrix, int border) {
        int borderWidth = border << 1;
        int[] rec = bitMatrix.getEnclosingRectangle();
        int resWidth = rec[2] + borderWidth;
        int resHeight = rec[3] + borderWidth;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear(); // default color white
        for (int i = border; i < resWidth - border; i++) {
            for (int j = border; j < resHeight - border; j++) {
                if (bitMatrix.get(i - border + rec[0], j - border + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }


    @SuppressLint("ResourceType")
    public static void updateQrCode(String url, ImageView imageView, int width, int border) {
        Log.d("CommonUtils", "updateQrCode " + url + "，width=" + width + ",imageView=" + imageView);
        // A null view, an empty url or a thrown WriterException all return without touching the current image.
        if (imageView == null) {
            return;
        }
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Hashtable hints = new Hashtable();
        // MARGIN 0 suppresses ZXing's own quiet zone, so addQuietZone alone decides the border.
        // The border is given in matrix cells, which map one to one to bitmap pixels.
        hints.put(EncodeHintType.MARGIN, "0");
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {

            Log.d("CommonUtils", "multiFormatWriter " + multiFormatWriter + ",url=" + url);
            if (TextUtils.isEmpty(url)) return;

            // Requests a width-by-width matrix. After cropping and bordering, the bitmap side is
            // the enclosed code width plus twice the border: a code enclosed in 280 cells with
            // border 10 gives a 300-pixel bitmap.
            BitMatrix bitMatrix = multiFormatWriter.encode(url,
                    BarcodeFormat.QR_CODE, width, width, hints);

            BitMatrix addBorderBitMatrix = addQuietZone(bitMatrix, border);

            Bitmap qrCodeBitmap = toBitmap(addBorderBitMatrix);
            imageView.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  //获取屏幕的分辨率
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

}
