package com.syviza.tools.funny.camera.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Helper class để quản lý cache cho bitmaps từ resource
 */
public class BitmapCacheHelper {

    /**
     * The single shared cache is held for the whole process, so cached bitmaps outlive any one
     * screen.
     */
    private static BitmapCacheHelper instance;
    private LruCache<Integer, Bitmap> bitmapCache;

    private BitmapCacheHelper() {
        // Sử dụng 1/8 của max memory cho cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is in KB, for example 256 MB max memory gives 262144 KB and a 32768 KB cache.
        // sizeOf must return KB too.
        final int cacheSize = maxMemory / 8;

        bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Tính size theo KB
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * synchronized so that concurrent first calls cannot build two separate caches.
     */
    public static synchronized BitmapCacheHelper getInstance() {
        if (instance == null) {
            instance = new BitmapCacheHelper();
        }
        return instance;
    }

    /**
     * Lấy bitmap từ cache hoặc decode từ resource
     * @param context Context cần thiết
     * @param resId Resource ID của ảnh
     * @return Bitmap đã decode
     */
    public Bitmap getBitmap(Context context, int resId) {
        Bitmap bitmap = bitmapCache.get(resId);

        // A recycled bitmap left in the cache is decoded again, and put replaces the stale entry.
        if (bitmap == null || bitmap.isRecycled()) {
            // Nếu chưa có trong cache hoặc đã recycle, decode từ resource
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

            if (bitmap != null) {
                // Lưu vào cache
                bitmapCache.put(resId, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Preload 1 bitmap vào cache
     * @param context Context cần thiết
     * @param resId Resource ID
     */
    public void preloadBitmap(Context context, int resId) {
        // The decode is skipped whenever an entry exists for this key.
        if (bitmapCache.get(resId) == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                bitmapCache.put(resId, bitmap);
            }
        }
    }

    /**
     * Preload danh sách bitmaps vào cache
     * @param context Context cần thiết
     * @param resIds Mảng các resource ID cần preload
     */
    public void preloadBitmaps(Context context, Integer[] resIds) {
        // Each element is unboxed, so a null element throws NullPointerException.
        for (int resId : resIds) {
            preloadBitmap(context, resId);
        }
    }

    /**
     * Xóa bitmap khỏi cache
     * @param resId Resource ID cần xóa
     */
    public void removeBitmap(int resId) {
        bitmapCache.remove(resId);
    }

    /**
     * Xóa toàn bộ cache
     */
    public void clearCache() {
        bitmapCache.evictAll();
    }

    /**
     * Lấy kích thước cache hiện tại
     * @return Số lượng items trong cache
     */
    public int getCacheSize() {
        // Because sizeOf is overridden, this is the summed size in KB, not the entry count.
        return bitmapCache.size();
    }
}
