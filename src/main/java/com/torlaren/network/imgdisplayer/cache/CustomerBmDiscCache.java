/*
 * Disk cache for downloaded images. put copies a downloaded file into an img_disc folder under the
 * app's cache directory, named by the MD5 of its url, and get decodes that file back. After each
 * put the folder is trimmed, oldest files first, until its total size fits the configured disk
 * limit. One lazily built instance is shared; put, and the trim it runs, are synchronized on that
 * instance, while get is not.
 */
package com.torlaren.network.imgdisplayer.cache;

import android.graphics.Bitmap;

import com.torlaren.common.encrypt.MD5;
import com.torlaren.common.file.FileUtils;
import com.torlaren.network.NetWorkApp;
import com.torlaren.network.imgdisplayer.NetBitmapHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：下载的文件以url的md5保存在应用缓存目录下，总大小超出配置时先删除最早的
 */
public class CustomerBmDiscCache {

    private static CustomerBmDiscCache mCache;

    private final File mDir;

    public static synchronized CustomerBmDiscCache getInstance() {
        if (mCache == null) {
            mCache = new CustomerBmDiscCache();
        }
        return mCache;
    }

    private CustomerBmDiscCache() {
        // The folder is fixed when the singleton is first built.
        mDir = new File(NetWorkApp.getApplication().getCacheDir(), "img_disc");
    }

    public Bitmap get(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        // The decoder is chosen by the url's ending, not by the file's content: urls ending in the
        // WebP tag use the WebP decoder and all others the normal one.
        if (url.endsWith(NetBitmapHelper.WEBP_TAG)) {
            return NetBitmapHelper.decodeWebpFile(file.getAbsolutePath());
        }
        return NetBitmapHelper.decodeNormalFile(file.getAbsolutePath());
    }

    public synchronized void put(String url, String filePath) {
        if (!new File(filePath).exists()) {
            return;
        }
        // Prepares the folder before the copy writes into it.
        FileUtils.createFileIfNotExist(mDir.getAbsolutePath());
        new FileUtils().copyFile(filePath, getFile(url).getAbsolutePath());
        trimToSize();
    }

    private void trimToSize() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Sorts by last-modified time, ascending, so deletion starts with the oldest copies.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        // The limit is read on each trim. With a 10 MB limit and files of 4, 4 and 5 MB, oldest
        // first (13 MB in all), only the first 4 MB file is deleted, leaving 9 MB. A limit of 0
        // deletes every file.
        for (int i = 0; i < files.length && total > NetWorkApp.getOptions().getDiskSize(); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File getFile(String url) {
        return new File(mDir, MD5.toMd5(url));
    }
}
