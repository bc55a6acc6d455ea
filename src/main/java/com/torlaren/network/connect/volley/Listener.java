/*
 * Callback pair for a request's outcome; the int tag tells the listener which request finished.
 */
package com.torlaren.network.connect.volley;

/**
 * 请求结果回调
 */
public class Listener {

    public interface ResponseListener {
        void onRequestSuccess(Object response, int tag);

        void onRequestFailure(CustomerError customerError, int tag);
    }
}
