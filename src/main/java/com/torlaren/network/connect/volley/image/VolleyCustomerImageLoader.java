/*
 * Volley ImageLoader subclass that adds nothing; it hands the request queue and image cache
 * straight to the superclass.
 */
package com.torlaren.network.connect.volley.image;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley的ImageLoader，ImageCache、ImageListener、ImageContainer沿用其定义
 */
public class VolleyCustomerImageLoader extends ImageLoader {

    public VolleyCustomerImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
