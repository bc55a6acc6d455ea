package com.torlaren.network.imgdisplayer;

import android.graphics.Bitmap;

/**
 * Receives progress, the decoded bitmap on success, or failure, each tagged with the requested
 * url.
 */
public interface ImgLoaderListener {

    /**
     * @param url url
     * @param iTotalSize 文件总大小
     * @param iDownSize  当前下载大小
     */
    void onUpdate(String url, int iTotalSize, int iDownSize);

    /**
     * 下载失败
     * @param url url
     */
    void onFailure(String url);

    /**
     * 下载完成
     * @param url url
     */
    void onSuccess(String url,Bitmap bitmap);

    void onStop(String url);
}
