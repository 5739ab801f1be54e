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

import com.a.b.a_2;
import com.a.b.b.b_2;
import com.a.b.c_2;
import com.a.b.e_2;
import com.a.b.h;

import java.util.Hashtable;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    // 将二维码矩阵转为Bitmap
    private static Bitmap toBitmap(b_2 bitMatrix) {
        int w = bitMatrix.c();
        int h = bitMatrix.d();

        int darkColor = Color.BLACK;
        // 0x99FFFFFF: alpha 0x99 is 153 of 255, about 60% opaque.
        int lightColor = -1711276033; // semi-transparent white

        Log.d("CommonUtils", "createBitmap ，" + "width=" + w + ",height=" + h);
        // Row-major: the pixel at (x, y) sits at index y * w + x, matching the stride w passed to
        // setPixels.
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.a(x, y) ? darkColor : lightColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static b_2 addQuietZone(b_2 bitMatrix, int border) {
        // The border goes on both sides. Example: rec[2] = 100 and border = 10 give resWidth =
        // 120.
        int borderWidth = border << 1;
        int[] rec = bitMatrix.b();
        int resWidth = rec[2] + borderWidth;
        int resHeight = rec[3] + borderWidth;
        b_2 resMatrix = new b_2(resWidth, resHeight);
        resMatrix.a(); // default color white
        // rec[0] and rec[1] offset the source, so only the region rec describes is copied, shifted
        // in by border on each side.
        for (int i = border; i < resWidth - border; i++) {
            for (int j = border; j < resHeight - border; j++) {
                if (bitMatrix.a(i - border + rec[0], j - border + rec[1])) {
                    resMatrix.b(i, j);
                }
            }
        }
        return resMatrix;
    }


    @SuppressLint("ResourceType")
    public static void updateQrCode(String url, ImageView imageView, int width, int border) {
        Log.d("CommonUtils", "updateQrCode " + url + "，width=" + width + ",imageView=" + imageView);
        // A null view, an empty url or a thrown h all return without touching the current image.
        if (imageView == null) {
            return;
        }
        e_2 multiFormatWriter = new e_2();
        Hashtable hints = new Hashtable();
        // Margin is zeroed here because addQuietZone adds its own border afterwards.
        hints.put(c_2.MARGIN, "0");
        hints.put(c_2.CHARACTER_SET, "utf-8");
        try {

            Log.d("CommonUtils", "multiFormatWriter " + multiFormatWriter + ",url=" + url);
            if (TextUtils.isEmpty(url)) return;

            b_2 bitMatrix = multiFormatWriter.a(url,
                    a_2.QR_CODE, width, width, hints);

            b_2 addBorderBitMatrix = addQuietZone(bitMatrix, border);

            Bitmap qrCodeBitmap = toBitmap(addBorderBitMatrix);
            imageView.setImageBitmap(qrCodeBitmap);
        } catch (h e) {
            e.printStackTrace();
        }
    }


    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  //获取屏幕的分辨率
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

}
