/*
 * Reports whether the active network is connected, and answers false when the connectivity service
 * or the active network info is missing.
 */
package com.torlaren.network.connect.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkStatus {

    /**
     * 当前活动网络已连接时返回true
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, so the result is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
