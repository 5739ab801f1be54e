package com.jalrovik.flo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

public class ImageCache {
    private final f.i_2 scheduler;

    public ImageCache(int maxSize, f.i_2 scheduler) {
        this.scheduler = scheduler;
        cache = new BitmapSizeLruCache(maxSize);
    }

    private final LruCache<String, Bitmap> cache;

    private void putBitmap(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public f.f_2<Bitmap> load(String url) {
        if (TextUtils.isEmpty(url)) {
            return f.f_2.b((Bitmap) null);
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return f.f_2.b(cached);
        } else {
            return f.f_2.b(url).a(scheduler)
                    .e(BitmapFactory::decodeFile)
                    .b((f.c.b_2<Bitmap>) bm -> putBitmap(url, bm));
        }
    }

    static class BitmapSizeLruCache extends LruCache<String, Bitmap> {
        public BitmapSizeLruCache(int maxSize) {
            super(maxSize);
        }

        protected int bitmapSize(String url, Bitmap bitmap) {
            if (Build.VERSION.SDK_INT > 19) {
                return bitmap.getAllocationByteCount();
            } else {
                return bitmap.getByteCount();
            }
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmapSize(url, bitmap);
        }
    }
}
