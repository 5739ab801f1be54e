/*
 * Static image helpers that share one memory cache and one OkHttp client. mergeImage pastes a
 * centered crop of a foreground bitmap into a rectangle of a drawable resource, scaling the
 * foreground up first where it is smaller than the rectangle. load turns cached or decoded files
 * into Drawables with a fallback resource, and downloadImage saves a URL to a file through
 * FileDownloader on the IO scheduler.
 */
package com.jalrovik.flo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.jalrovik.check.Preconditions;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class ImageLoader {
    private static final Logger2 LOG = LoggerManager.getLogger("Images");

    /**
     * Capped at one eighth of the heap limit in bytes; misses decode on the IO scheduler.
     */
    private static ImageCache memoryCache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8), rx.schedulers.Schedulers.io());
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Returns null when the background resource cannot be decoded, and throws
     * IllegalArgumentException when rect is empty or leaves the background bounds.
     */
    public static Bitmap mergeImage(Context context, int bgRsId, Rect rect, Bitmap fgbm) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(rect, "rect cannot be null");
        Preconditions.checkNotNull(fgbm, "fore bitmap cannot be null");

        Resources resources = context.getResources();
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inMutable = true;//一定要设置为true，不然不能更改里面的像素
        Bitmap bgbm = BitmapFactory.decodeResource(resources, bgRsId, bo);

        if (bgbm != null) {
            int bgWidth = bgbm.getWidth();
            int bgHeight = bgbm.getHeight();

            int fgWidth = fgbm.getWidth();
            int fgHeight = fgbm.getHeight();
            int width = rect.right - rect.left; //得到想要合成的矩形的宽度
            int height = rect.bottom - rect.top; //得到想要合成的矩形的高度
            LOG.debug("Images mergeImage bgWidth " + bgWidth + " bgHeight " + bgHeight + " fgWidth " + fgWidth
                    + " fgHeight " + fgHeight + " width " + width + " height " + height);

            LOG.debug("Images mergeImage bgformat " + bgbm.getConfig() + " fgbm format " + fgbm.getConfig());

            // isInRange needs left < right and top < bottom, so an empty rect is rejected, while
            // right may equal the background width.
            if (!isInRange(rect.left, rect.right, 0, bgWidth) || !isInRange(rect.top, rect.bottom, 0, bgHeight)) {
                throw new IllegalArgumentException("invalid rect");
            }

            Bitmap scaleImage = fgbm;
            // Each dimension is only scaled up, never down, and without keeping the aspect ratio,
            // so afterwards the image covers the rect in both directions and the crop below stays
            // inside it. A 100x50 foreground and an 80x60 rect scale to 100x60.
            if (width > fgWidth && height <= fgHeight) {
                // scale only width
                scaleImage = Bitmap.createScaledBitmap(fgbm, width, fgHeight, true);
            } else if (width <= fgWidth && height > fgHeight) {
                // scale only height
                scaleImage = Bitmap.createScaledBitmap(fgbm, fgWidth, height, true);
            } else if (width > fgWidth && height > fgHeight) {
                // scale both
                scaleImage = Bitmap.createScaledBitmap(fgbm, width, height, true);
            }

            int scaleImageWidth = scaleImage.getWidth();
            int scaleImageHeight = scaleImage.getHeight();

            // Centers the crop: a 100-wide image and an 80-wide rect give x = 10.
            int x = (scaleImageWidth - width) / 2;//得到特定矩形
            int y = (scaleImageHeight - height) / 2;
            int[] argb = new int[width * height];
            // The stride equals width because argb holds exactly the cropped block.
            scaleImage.getPixels(argb, 0, width, x, y, width, height);//从position位置开始得到指定矩形区域内的像素值

            bgbm.setPixels(argb, (int) 0, width, rect.left, rect.top, width, height);//在给定的矩形位置写入像素值数组
        }

        return bgbm;
    }

    private static Drawable toDrawable(Resources res, int defaultId, Bitmap bitmap) {
        // A null bitmap, from an empty path or a failed decode, falls back to the defaultId
        // resource.
        return bitmap == null ? res.getDrawable(defaultId) : new BitmapDrawable(res, bitmap);
    }

    public static rx.Observable<Drawable> load(String url, Resources res, int defaultId) {
        return memoryCache.load(url)
                .map((bm) -> toDrawable(res, defaultId, bm));
    }

    public static rx.Observable<String> downloadImage(String url, String out) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Nothing is requested until subscription, and each subscription enqueues a new call.
        return rx.Observable.create(new FileDownloader(httpClient, request, out))
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * True for a non-empty span from first up to second that lies within min to max, so 0 to
     * bgWidth accepts right equal to bgWidth.
     */
    private static boolean isInRange(int first, int second, int min, int max) {
        return min <= first && first < second && second <= max;
    }

}
