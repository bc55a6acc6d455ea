/*
 * A mutable description of one HTTP request: url, method (GET by default), headers, form params, a
 * raw body string with its encoding (UTF-8 by default) and a cache flag. CustomerRequest reads
 * these fields to build its headers, params and body. addParam and addheader create their maps
 * lazily, so getParams and getHeaders return null until one of them, or a setter, runs. For GET,
 * reformUrl moves the params into the url's query string and then empties the map.
 */
package com.torlaren.network.connect.volley;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VolleyReqWrapper implements Serializable {
    protected String command;
    protected HashMap<String, String> headers;
    private String data;
    private String dataEncoding = "UTF-8";
    private String url;
    private int method = Request.Method.GET;
    private boolean shouldCache = false;
    private HashMap<String, String> hashMapParams;

    public String getCommand() {
        return command;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public VolleyReqWrapper setCommand(String command) {
        this.command = command;
        return this;
    }

    public VolleyReqWrapper setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The map is created even when key or value is empty, so getHeaders may return an empty map;
     * CustomerRequest then falls back to its default headers.
     */
    public void addheader(String key, String val) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
            headers.put(key, val);
        }
    }

    @Override
    protected VolleyReqWrapper clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param key
     * @param value
     */
    public void addParam(String key, Object value) {
        // Each value becomes its toString text, so 3 becomes "3" and 1.5f becomes "1.5". Null,
        // empty and blank values, and the literal "null", are dropped. A dropped value does not
        // remove an earlier value stored under the same key.
        String utf8Value = null;

        if (value == null) {
            utf8Value = null;
        } else if (value instanceof String) {
            utf8Value = ((String) value);
        } else if (value instanceof Integer) {
            utf8Value = ((Integer) value).toString();
        } else if (value instanceof Long) {
            utf8Value = ((Long) value).toString();
        } else if (value instanceof Float) {
            utf8Value = ((Float) value).toString();
        } else if (value instanceof Double) {
            utf8Value = ((Double) value).toString();
        } else if (value instanceof Boolean) {
            utf8Value = ((Boolean) value).toString();
        } else {
            utf8Value = value.toString();
        }
        // The isEmpty check comes first so that trim is never called on null.
        if (!TextUtils.isEmpty(utf8Value) && !TextUtils.isEmpty(utf8Value.trim()) && !utf8Value.equals("null")) {
            if (hashMapParams == null) {
                hashMapParams = new HashMap<String, String>();
            }
            hashMapParams.put(key, utf8Value);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public HashMap<String, String> getParams() {
        return hashMapParams;
    }

    /**
     * Stores the caller's map object itself, so a later reformUrl clears the caller's map too.
     */
    public void setParams(HashMap<String, String> hashMapParams) {
        this.hashMapParams = hashMapParams;
    }

    public String getDataEncoding() {
        return dataEncoding;
    }

    public void setDataEncoding(String dataEncoding) {
        this.dataEncoding = dataEncoding;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    /**
     * Takes effect only when CustomerRequest.setmVolleyReqWrapper runs, so it must be set before
     * that call.
     */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Method 0 is Request.Method.GET. The params are appended as a query: "/a" with {p=1, q=2}
     * becomes "/a?p=1&q=2", in HashMap order, with keys and values URL-encoded.
     */
    public void reformUrl() {
        if (method == 0) {
            if (null != hashMapParams && hashMapParams.size() > 0) {
                // url must be set beforehand; a null url would turn into the text "null?" through
                // string concatenation.
                url += "?";
                for (Map.Entry<String, String> entry : hashMapParams.entrySet()) {
                    url += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&";
                }
                // Removes the trailing '&' left by the last loop pass.
                url = url.substring(0, url.length() - 1);
                // Clearing the map makes a second call append nothing, and getParams then returns
                // an empty map.
                hashMapParams.clear();
            }
        }
    }

    @Override
    public String toString() {
        String toString = "";
        if (!TextUtils.isEmpty(getUrl())) {
            toString += "url=" + getUrl() + "\n";
        }
        if (null != hashMapParams) {
            toString += "params=" + hashMapParams.toString() + "\n";
        }
        if (null != headers) {
            toString += "headers=" + headers.toString() + "\n";
        }
        if (!TextUtils.isEmpty(getData())) {
            toString += "entitydata=" + getData() + "\n";
        }
        toString += "entitydata encoding=" + getDataEncoding() + "\n";
        toString += "method=" + getMethod();
        return toString;
    }
}
