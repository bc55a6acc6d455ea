/*
 * A Volley string request whose form params, headers and raw body come from an optional
 * VolleyReqWrapper. When the wrapper is absent, or the value it holds is null or empty, each falls
 * back to the StringRequest default. Volley reads params, headers and body when it sends the
 * request, so the wrapper must be attached before the request is queued.
 */
package com.torlaren.network.connect.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomerRequest extends StringRequest {
    private final String TAG = CustomerRequest.class.getSimpleName();

    private VolleyReqWrapper mVolleyReqWrapper;

    public CustomerRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // 15000 ms initial timeout with up to 2 retries; Volley's DefaultRetryPolicy adds timeout
        // × 1.0 on each retry, giving tries of 15 s, 30 s and 60 s.
        setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(mVolleyReqWrapper != null && mVolleyReqWrapper.getParams() != null && mVolleyReqWrapper.getParams().size()>0)
        {
            return mVolleyReqWrapper.getParams();
        }
        return super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mVolleyReqWrapper != null && mVolleyReqWrapper.getHeaders() != null && mVolleyReqWrapper.getHeaders().size()>0)
        {
            return mVolleyReqWrapper.getHeaders();
        }
        return super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try
        {
            // An empty data string falls through to super.getBody, which form-encodes getParams;
            // that is the override above, so the wrapper's params become the body instead.
            if(mVolleyReqWrapper != null && !TextUtils.isEmpty(mVolleyReqWrapper.getData()))
            {
                return mVolleyReqWrapper.getData().getBytes(mVolleyReqWrapper.getDataEncoding());
            }
            return super.getBody();
        }
        catch (UnsupportedEncodingException unsupportedEncodingException)
        {
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    mVolleyReqWrapper.getData(),mVolleyReqWrapper.getDataEncoding());
            return super.getBody();
        }
    }

    public VolleyReqWrapper getmVolleyReqWrapper() {
        return mVolleyReqWrapper;
    }

    /**
     * The wrapper must be non-null. Its shouldCache flag is copied onto the request at this
     * moment, so later changes to the wrapper's flag do not reach this request.
     */
    public void setmVolleyReqWrapper(VolleyReqWrapper volleyReqWrapper) {
        this.mVolleyReqWrapper = volleyReqWrapper;
        setShouldCache(volleyReqWrapper.isShouldCache());
    }
}
