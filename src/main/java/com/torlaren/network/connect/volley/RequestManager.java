/*
 * A process-wide singleton that owns one Volley RequestQueue and an image loader backed by
 * VolleyBitmapCache. init(Context) must run first; before that, getRequestQueue and getImageLoader
 * throw IllegalStateException. addRequest checks connectivity first. When offline, it hands a
 * NetworkError straight to the request without queuing it. Otherwise it tags the request and
 * queues it, so cancelAll can drop it by tag.
 */
package com.torlaren.network.connect.volley;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torlaren.network.connect.common.NetWorkStatus;
import com.torlaren.network.connect.volley.image.VolleyCustomerImageLoader;

public class RequestManager {
    private static RequestManager mRequestManager;
    private RequestQueue mRequestQueue;
    private VolleyBitmapCache mLruCache;
    private VolleyCustomerImageLoader mImageLoader;
    private Context mContext;

    public static synchronized RequestManager getInstance() {
        if (mRequestManager == null) {
            mRequestManager = new RequestManager();
        }
        return mRequestManager;
    }

    private RequestManager() {
    }

    /**
     * Calling init again replaces the queue and loader, and nothing here stops the old queue.
     */
    public void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(mContext);
        mLruCache = new VolleyBitmapCache();
        mImageLoader = new VolleyCustomerImageLoader(mRequestQueue, mLruCache);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public void addRequest(Request<?> request, Object tag) {
        boolean networkAvailable = NetWorkStatus.isNetworkAvailable(mContext);
        if (!networkAvailable) {
            // Builds a response with status -1 and no body or headers, so error listeners can read
            // the NO_NETWORK code from error.networkResponse.statusCode.
            NetworkResponse networkResponse = new NetworkResponse(CustomerError.Error.NO_NETWORK.getCode(), null, null, false);
            NetworkError netWorkError = new NetworkError(networkResponse);
            request.deliverError(netWorkError);
            return;
        }
        // A null tag keeps whatever tag the request already had.
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    /**
     * 取消指定tag的请求
     *
     * @param tag
     */
    public void cancelAll(Object tag) {
        // Throws NullPointerException if init has not been called.
        mRequestQueue.cancelAll(tag);
    }

    /**
     * image loader
     */
    public VolleyCustomerImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
