/*
 * Adapts the image loader's ImageCache interface to the shared CustomerBmLruCache singleton, keyed
 * by whatever string the loader passes as url, so every loader using this class shares one bitmap
 * cache.
 */
package com.torlaren.network.connect.volley;

import android.graphics.Bitmap;

import com.torlaren.network.connect.volley.image.VolleyCustomerImageLoader;
import com.torlaren.network.imgdisplayer.cache.CustomerBmLruCache;

public class VolleyBitmapCache  implements VolleyCustomerImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        return CustomerBmLruCache.getInstance().get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        CustomerBmLruCache.getInstance().put(url,bitmap);
    }
}
