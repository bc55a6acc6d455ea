/*
 * A deprecated singleton that loads a URL into an ImageView through RequestManager's image loader,
 * so RequestManager.init must have run first. The view is tagged with the URL and held only by a
 * WeakReference. The bitmap is applied only if the view still exists and its tag still equals the
 * response's request URL, which stops a reused view from showing an older image.
 */
package com.torlaren.network.connect.volley;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.torlaren.network.connect.volley.image.VolleyCustomerImageLoader;
import com.torlaren.network.log.NetWorkL;

import java.lang.ref.WeakReference;

/**
 * Deprecated
 */
@Deprecated
public class VolleyImgLoader {

    private static VolleyImgLoader mVolleyImgLoader;
    private static final String TAG = VolleyImgLoader.class.getSimpleName();

    public static synchronized VolleyImgLoader getInstance() {
        if (mVolleyImgLoader == null) {
            mVolleyImgLoader = new VolleyImgLoader();
        }
        return mVolleyImgLoader;
    }

    private VolleyImgLoader() {

    }

    /**
     * Passes -1 as errorImg, meaning no fallback image; a null view or empty url is logged and
     * ignored.
     */
    public void loaderImg(String url, ImageView imageView) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            loaderImg(url, imageView, -1);
        } else {
            NetWorkL.d(TAG, "volley load img imageView or url null");
        }
    }

    public void loaderImg(String url, ImageView imageView, int errorImg) {
        if (imageView == null || TextUtils.isEmpty(url))
            return;
        // The tag is set before get so that the check in onResponse compares against this url for
        // every response to this call.
        imageView.setTag(url);
        RequestManager.getInstance().getImageLoader().get(url, responseListener(new WeakReference<ImageView>(imageView), errorImg));
    }

    private VolleyCustomerImageLoader.ImageListener responseListener(final WeakReference<ImageView> wrImageView, final int errorImg) {
        return new VolleyCustomerImageLoader.ImageListener() {
            @Override
            public void onResponse(VolleyCustomerImageLoader.ImageContainer response, boolean isImmediate) {
                // String.valueOf turns a null tag into "null", so an untagged view fails the match
                // instead of throwing.
                if (wrImageView.get() != null && String.valueOf(wrImageView.get().getTag()).equals(response.getRequestUrl())) {
                    // A null bitmap shows errorImg, unless errorImg is -1, in which case the view
                    // is left unchanged.
                    if (response.getBitmap() != null)
                        wrImageView.get().setImageBitmap(response.getBitmap());
                    else if (-1 != errorImg)
                        wrImageView.get().setImageResource(errorImg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the view is not touched.
                NetWorkL.d(TAG, "volley load img failure" + (null == error ? "" : error.getMessage()));
            }
        };
    }
}
