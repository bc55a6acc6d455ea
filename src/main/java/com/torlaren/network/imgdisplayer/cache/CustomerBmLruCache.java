/*
 * Memory cache of bitmaps keyed by url. It is built once from the configured byte limit and then
 * shared.
 */
package com.torlaren.network.imgdisplayer.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.torlaren.network.NetWorkApp;

/**
 * 图片内存缓存，以url为key，总大小不超过配置的字节数
 */
public class CustomerBmLruCache extends LruCache<String, Bitmap> {

    private static CustomerBmLruCache mCache;

    public static synchronized CustomerBmLruCache getInstance() {
        if (mCache == null) {
            mCache = new CustomerBmLruCache(NetWorkApp.getOptions().getLurCacheSize());
        }
        return mCache;
    }

    private CustomerBmLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weighs entries in bytes, so the limit counts bytes, not entries; for example, a 100x100
        // ARGB_8888 bitmap counts 40000.
        return value.getByteCount();
    }
}
