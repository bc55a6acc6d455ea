/*
 * Mutable image-loading settings: memory and disk cache limits in bytes, a temporary download
 * directory, a maximum decode width and height, and a bitmap config. CustomerBmLruCache reads the
 * memory limit once, when its singleton is built, so later changes do not resize it.
 * CustomerBmDiscCache reads the disk limit on every trim.
 */
package com.torlaren.network.imgdisplayer;

import android.graphics.Bitmap;

/**
 * 图片加载配置
 */
public class ImgOptions {

    /**
     * 内存缓存大小(字节)
     */
    private int lruCacheSize;
    /**
     * 磁盘缓存大小(字节)
     */
    private int diskSize;
    /**
     * 下载临时目录
     */
    private String tempDiskDir;
    private int maxWidth;
    private int maxHeight;
    /**
     * Defaults to ARGB_8888, four bytes per pixel, and has no setter.
     */
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    /**
     * The accessors are spelled Lur while the field is lruCacheSize.
     */
    public int getLurCacheSize() {
        return lruCacheSize;
    }

    public void setLurCacheSize(int lurCacheSize) {
        this.lruCacheSize = lurCacheSize;
    }

    public int getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(int diskSize) {
        this.diskSize = diskSize;
    }

    public String getTempDiskDir() {
        return tempDiskDir;
    }

    public void setTempDiskDir(String tempDiskDir) {
        this.tempDiskDir = tempDiskDir;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
