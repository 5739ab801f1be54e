/*
 * Keeps decoded bitmaps in an LRU cache keyed by path and sized in bytes, and hands them out as rx
 * Observables. A hit is emitted at once; a miss decodes the file on the given scheduler and stores
 * the result for later calls.
 */
package com.jalrovik.flo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

public class ImageCache {
    private final rx.Scheduler scheduler;

    public ImageCache(int maxSize, rx.Scheduler scheduler) {
        this.scheduler = scheduler;
        cache = new BitmapSizeLruCache(maxSize);
    }

    private final LruCache<String, Bitmap> cache;

    private void putBitmap(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    /**
     * An empty path emits a single null instead of failing.
     */
    public rx.Observable<Bitmap> load(String url) {
        if (TextUtils.isEmpty(url)) {
            return rx.Observable.just((Bitmap) null);
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return rx.Observable.just(cached);
        } else {
            // A failed decode yields null, which is passed on but never cached because putBitmap
            // skips null bitmaps.
            return rx.Observable.just(url).observeOn(scheduler)
                    .map(BitmapFactory::decodeFile)
                    .doOnNext((rx.functions.Action1<Bitmap>) bm -> putBitmap(url, bm));
        }
    }

    static class BitmapSizeLruCache extends LruCache<String, Bitmap> {
        public BitmapSizeLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Makes maxSize a byte budget; above API 19 the whole allocation is counted, which can be
         * larger than the pixel byte count of a reused bitmap.
         */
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
