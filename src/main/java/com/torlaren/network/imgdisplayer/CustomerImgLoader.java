/*
 * Loads a bitmap for a url into an ImageView, an ImgLoaderListener or both, trying the memory LRU
 * cache on the caller's thread, then the disk cache on a pooled worker, and finally a download
 * through FileDownloader. Downloads land in the temp directory under the url's MD5 name. The
 * download listener decodes that file, puts the bitmap in memory, and either hands the file to the
 * disk cache or deletes it. Each view's tag holds the url it last asked for, and every late
 * callback compares it before touching the view. A single lazily built instance owns the thread
 * pool and clears the temp directory when it is created.
 */
package com.torlaren.network.imgdisplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torlaren.network.NetWorkApp;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.file.download.FileDownloader;
import com.torlaren.network.file.download.FileDownloaderListener;
import com.torlaren.network.imgdisplayer.cache.CustomerBmDiscCache;
import com.torlaren.network.imgdisplayer.cache.CustomerBmLruCache;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomerImgLoader {

    /**
     * Single shared loader, built on first call to the synchronized getInstance.
     */
    private static CustomerImgLoader mLoader;

    private final String TAG = CustomerImgLoader.class.getSimpleName();

    /**
     * 默认线程池文件下载线程数量
     */
    private final int THREAD_POLL_SIZE = 3;

    /**
     * Runs the disk-cache lookup tasks; the downloads themselves are queued on FileDownloader, not
     * here.
     */
    private ExecutorService mExecutorService;

    /**
     * Milliseconds to wait before a disk-cache hit is applied on the main thread.
     */
    private final int POSTDELAY_TIME = 200;

    private CustomerImgLoader() {
        // Recursively removes the temp download directory once, when the singleton is built, so no
        // leftover file sits at a path a later download decodes.
        deleteFiles(NetWorkApp.getOptions().getTempDiskDir());
        // 线程池
        mExecutorService = Executors.newFixedThreadPool(THREAD_POLL_SIZE);
    }

    /**
     * Synchronized so two threads calling at once cannot build two loaders and clear the temp
     * directory twice.
     */
    public static synchronized CustomerImgLoader getInstance() {
        if (null == mLoader) {
            mLoader = new CustomerImgLoader();
        }
        return mLoader;
    }

    /**
     * 加载网络图片
     *
     * @param url       图片url
     * @param imageView 加载imageView
     */
    public void loaderImg(String url, ImageView imageView) {
        // Defaults: -1 means no error image, and true keeps the image in the disk cache.
        loaderImg(url, imageView, -1, true);
    }

    /**
     * 加载网络图片
     *
     * @param url       图片url
     * @param imageView 加载imageView
     */
    public void loaderImg(String url, ImageView imageView, boolean isSaveOndisc) {
        loaderImg(url, imageView, -1, isSaveOndisc);
    }

    /**
     * 加载网络图片
     *
     * @param url           图片url
     * @param imageView     加载imageView
     * @param errorResource 加载失败后显示的图片
     */
    public void loaderImg(String url, ImageView imageView, int errorResource) {
        loaderImg(url, imageView, errorResource, true);
    }

    /**
     * 加载网络图片
     *
     * @param url           图片url
     * @param imageView     加载imageView
     * @param errorResource 加载失败后显示的图片
     */
    public void loaderImg(final String url, final ImageView imageView, final int errorResource, final boolean isSaveOndisc) {
        // A memory hit is served at once on the caller's thread; otherwise a pool worker checks
        // the disk cache and, on a miss, starts a download.
        if (TextUtils.isEmpty(url) || imageView == null) {
            NetWorkL.d(TAG, "url or iamgeview null");
            return;
        }
        // Any later callback that finds a different tag leaves the view alone, so a reused view is
        // not overwritten by a late result for an old url.
        imageView.setTag(url);
        // The weak reference lets the view and its context be collected while the task waits in
        // the pool.
        final WeakReference<ImageView> mWeakImageView = new WeakReference<>(imageView);
        Bitmap bitmap = getFromLruCache(url);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // The Thread is submitted to the pool, not started, so run executes on a pool thread and
        // the object serves only as a Runnable.
        Thread task = new Thread() {
            @Override
            public void run() {
                super.run();
                // The disk read happens off the main thread; on a hit getFromDiscCache also fills
                // the memory cache, which the posted runnable then reads.
                final Bitmap bitmap = getFromDiscCache(url);
                if (mWeakImageView.get() == null) {
                    return;
                }
                if (bitmap != null) {//缓存存在，就直接加载
                    // The handler runs on the view context's main looper, so the bitmap is set on
                    // the UI thread.
                    Handler mHandler = new Handler(mWeakImageView.get().getContext().getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (null != bitmap && null != mWeakImageView.get() && url.equals(mWeakImageView.get().getTag())) {
                                mWeakImageView.get().setImageBitmap(getFromLruCache(url));
                            }
                        }
                    }, POSTDELAY_TIME);
                } else {//从网络下载图片
                    // The view's context must be an Activity here; the download is queued from its
                    // UI thread.
                    Activity activity = (Activity) mWeakImageView.get().getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The MD5 file name matches getFilePathByUrl, which is how onSuccess
                            // finds the downloaded file.
                            FileDownloader.getInstance().addTask(url, NetWorkApp.getOptions().getTempDiskDir(),
                                    getFileNameByUrl(url), getDefFileDownloadListener(mWeakImageView.get(), errorResource, isSaveOndisc));
                        }
                    });
                }
            }
        };
        mExecutorService.submit(task);
    }

    /**
     * Listener for the view-only overloads; it holds the view weakly and checks the tag before
     * every change.
     */
    private FileDownloaderListener getDefFileDownloadListener(final ImageView imageView, final int errorResource, final boolean isSaveOndisc) {
        final WeakReference<ImageView> mWeakImageView = new WeakReference<>(imageView);
        return new FileDownloaderListener() {

            @Override
            public void onUpdate(String url, String fileName, int currentSize, int size) {
            }

            @Override
            public void onStop(String url) {
            }

            @Override
            public void onStart(String url) {
                // Shows errorResource while the download runs, when one was given and the view
                // still wants this url.
                if (mWeakImageView.get() != null && ((String) (mWeakImageView.get().getTag())).equals(url)) {
                    if (-1 != errorResource) {
                        mWeakImageView.get().setImageResource(errorResource);
                    }
                }
            }

            @Override
            public void onSuccess(String url, String fileName, int currentSize, int size) {
                try {
                    // Another request for the same url may already have decoded and cached it, in
                    // which case decoding is skipped.
                    Bitmap pBmp = get(url);
                    if (null == pBmp) {
                        // The decoder is chosen by suffix: a url ending in .webp goes to the
                        // native WebP decoder, anything else to BitmapFactory.
                        if (url.endsWith(NetBitmapHelper.WEBP_TAG)) {
                            pBmp = NetBitmapHelper.decodeWebpFile(getFilePathByUrl(url));
                        } else {
                            pBmp = NetBitmapHelper.decodeNormalFile(getFilePathByUrl(url));
                        }
                        if (pBmp != null) {
                            // put fills the memory cache, then either deletes the temp file or
                            // passes it to the disk cache.
                            put(url, pBmp, isSaveOndisc);
                        }
                    }
                    if (null != pBmp) {
                        if (mWeakImageView.get() != null && mWeakImageView.get().getTag().equals(url)) {
                            mWeakImageView.get().setImageBitmap(pBmp);
                        }
                    } else {
                        NetWorkL.d(TAG, "download img fialure");
                        if (mWeakImageView.get() != null && ((String) mWeakImageView.get().getTag()).equals(url)) {
                            if (-1 != errorResource) {
                                mWeakImageView.get().setImageResource(errorResource);
                            }
                        }
                    }
                } catch (Exception ex) {
                    NetWorkL.e(TAG, ex.getMessage());
                    // Any exception while decoding or caching ends like a failed decode: it is
                    // logged and the error image is shown.
                    if (-1 != errorResource && mWeakImageView.get() != null && url.equals(mWeakImageView.get().getTag())) {
                        mWeakImageView.get().setImageResource(errorResource);
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                if (mWeakImageView.get() != null && mWeakImageView.get().getTag().equals(url)) {
                    if (-1 != errorResource) {
                        mWeakImageView.get().setImageResource(errorResource);
                    }
                }
            }
        };
    }


    /**
     * loaderImgBackground  (后台执行加载网络图片,但是不会直接显示到imageview上)
     *
     * @param url
     */
    public void loaderImgBackground(String url) {
        loaderImg(url, null, -1, null, true);
    }

    /**
     * loaderImgBackground  (后台执行加载网络图片,但是不会直接显示到imageview上)
     *
     * @param url
     * @param listener ImgLoaderListener,加载进度或错误的回调
     */
    public void loaderImgBackground(String url, ImgLoaderListener listener) {
        loaderImg(url, null, -1, listener, true);
    }

    /**
     * loaderImgBackground  (后台执行加载网络图片,但是不会直接显示到imageview上)
     *
     * @param url
     * @param listener     ImgLoaderListener,加载进度或错误的回调
     * @param isSaveOndisc true 本地缓存
     */
    public void loaderImgBackground(String url, ImgLoaderListener listener, boolean isSaveOndisc) {
        loaderImg(url, null, -1, listener, isSaveOndisc);
    }

    /**
     * 加载网络图片
     *
     * @param url       图片url
     * @param imageView 加载imageView
     */
    public void loaderImg(String url, ImageView imageView, final ImgLoaderListener listener) {
        // Defaults errorResource to -1, meaning none, and keeps the image on disk.
        loaderImg(url, imageView, -1, listener, true);
    }

    /**
     * 加载网络图片
     *
     * @param url           图片url
     * @param imageView     加载imageView
     * @param errorResource 加载失败后显示的图片
     */
    public void loaderImg(String url, ImageView imageView, int errorResource, final ImgLoaderListener listener) {
        loaderImg(url, imageView, errorResource, listener, true);
    }

    /**
     * 加载网络图片（后台执行加载网络图片图片，会直接显示到imageview上）
     *
     * @param url           图片url
     * @param imageView     加载imageView
     * @param errorResource 加载失败后显示的图片
     */
    public void loaderImg(final String url, final ImageView imageView, final int errorResource, final ImgLoaderListener listener,
                          final boolean isSaveOndisc) {
        // A null view loads in the background (loaderImgBackground): only the caches and the
        // listener, if any, are served.
        if (TextUtils.isEmpty(url)) {
            NetWorkL.d(TAG, "url null");
            return;
        }
        // hasView tells a background load apart from a view that has since been collected, since
        // both give a null get() later.
        final boolean hasView = imageView != null;
        if (hasView) {
            imageView.setTag(url);
        }
        final WeakReference<ImageView> mWeakImageView = new WeakReference<>(imageView);
        Bitmap bitmap = getFromLruCache(url);
        // A memory hit reaches both the view and the listener synchronously, with no pool task.
        if (null != bitmap) {
            if (hasView) {
                imageView.setImageBitmap(bitmap);
            }
            if (null != listener) {
                listener.onSuccess(url, bitmap);
            }
            return;
        }

        Thread task = new Thread() {
            @Override
            public void run() {
                super.run();
                final Bitmap bitmap = getFromDiscCache(url);
                // Returns early only when a view was given and has been collected; a background
                // load goes on.
                if (hasView && mWeakImageView.get() == null) {
                    return;
                }
                // Uses the main looper directly, so no view or Activity is needed to reach the UI
                // thread.
                Handler mHandler = new Handler(Looper.getMainLooper());
                if (bitmap != null) {//缓存存在，就直接加载
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (null != bitmap && null != mWeakImageView.get() && url.equals(mWeakImageView.get().getTag())) {
                                mWeakImageView.get().setImageBitmap(getFromLruCache(url));
                            }
                            // The listener is called even if the view was collected or now carries
                            // another url.
                            if (null != listener) {
                                listener.onSuccess(url, getFromLruCache(url));
                            }
                        }
                    }, POSTDELAY_TIME);
                } else {//从网络下载图片
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // addTask runs on the main thread, with the same MD5 name that
                            // getFileNameByUrl builds.
                            FileDownloader.getInstance().addTask(url, NetWorkApp.getOptions().getTempDiskDir(),
                                    MD5.toMd5(url), getListener(mWeakImageView.get(), errorResource, listener, isSaveOndisc));
                        }
                    });
                }
            }
        };
        mExecutorService.submit(task);
    }

    /**
     * Listener for the general overload: it forwards progress and outcome to the ImgLoaderListener
     * and updates the view only while its tag equals the url.
     */
    private FileDownloaderListener getListener(final ImageView imageView, final int errorResource,
                                               final ImgLoaderListener listener, final boolean isSaveOndisc) {
        return new FileDownloaderListener() {

            @Override
            public void onUpdate(String url, String fileName, int currentSize, int size) {
                if (null != listener) {
                    // The argument order flips: the downloader reports current then total, while
                    // ImgLoaderListener takes total then current.
                    listener.onUpdate(url, size, currentSize);
                }
            }

            @Override
            public void onStop(String url) {
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String fileName, int currentSize, int size) {
                try {
                    Bitmap pBmp = get(url);
                    if (null == pBmp) {
                        if (url.endsWith(NetBitmapHelper.WEBP_TAG)) {
                            pBmp = NetBitmapHelper.decodeWebpFile(getFilePathByUrl(url));
                        } else {
                            pBmp = NetBitmapHelper.decodeNormalFile(getFilePathByUrl(url));
                        }
                        if (pBmp != null) {
                            put(url, pBmp, isSaveOndisc);
                        }
                    }
                    if (null != pBmp) {
                        if (null != listener) {
                            // The listener hears of success before the view is updated, whatever
                            // the view's tag is.
                            listener.onSuccess(url, pBmp);
                        }
                        if (imageView != null && ((String) imageView.getTag()).equals(url)) {
                            imageView.setImageBitmap(pBmp);
                        }
                    } else {
                        NetWorkL.d(TAG, "download img fialure");
                        if (null != listener) {
                            listener.onFailure(url);
                        }
                        if (imageView != null && ((String) imageView.getTag()).equals(url)) {
                            if (-1 != errorResource) {
                                imageView.setImageResource(errorResource);
                            }
                        }
                    }
                } catch (Exception ex) {
                    NetWorkL.e(TAG, ex.getMessage());
                    if (-1 != errorResource && imageView != null && url.equals(imageView.getTag())) {
                        imageView.setImageResource(errorResource);
                    }
                    if (null != listener) {
                        listener.onFailure(url);
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                // A view reused for another url keeps the image it shows now.
                if (-1 != errorResource && imageView != null && url.equals(imageView.getTag())) {
                    imageView.setImageResource(errorResource);
                }
                if (null != listener) {
                    listener.onFailure(url);
                }
            }
        };
    }

    /**
     * 获取内存缓存图片
     *
     * @param url 图片url
     * @return 图片Bitmap
     */
    private Bitmap getFromLruCache(String url) {
        return CustomerBmLruCache.getInstance().get(url);
    }

    /**
     * 从本地读取磁盘缓存
     */
    private Bitmap getFromDiscCache(String url) {
        // A disk hit is copied into memory; if memory already holds one for the url, that instance
        // is returned instead.
        Bitmap pBmp = CustomerBmDiscCache.getInstance().get(url);
        if (pBmp != null) {
            if (getFromLruCache(url) == null) {
                CustomerBmLruCache.getInstance().put(url, pBmp);
            } else {
                pBmp = CustomerBmLruCache.getInstance().get(url);
            }
        }
        return pBmp;
    }

    /**
     * 获取缓存
     */
    private Bitmap get(String url) {
        // Memory first, then disk; a disk hit also fills memory through getFromDiscCache.
        Bitmap pBmp = getFromLruCache(url);
        if (pBmp == null) {//1.先从内存中去，如果为空才去本地缓存
            pBmp = getFromDiscCache(url);
        }
        return pBmp;
    }

    /**
     * 设置缓存
     */
    private void put(final String url, final Bitmap bm, boolean isSaveOndisc) {
        // 内存缓存
        CustomerBmLruCache.getInstance().put(url, bm);
        // Without disk caching the temp file is deleted at once, since the decoded bitmap already
        // sits in memory.
        if (!isSaveOndisc) {//不能本地缓存，
            File fileTmp = new File(getFilePathByUrl(url));
            if (fileTmp.exists()) {
                fileTmp.delete();
            }
            return;
        }
        // 本地缓存
        Thread Thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The disc put is skipped when the url is already cached on disk; the temp file is
                // deleted either way.
                if ((CustomerBmDiscCache.getInstance().get(url)) == null) {
                    CustomerBmDiscCache.getInstance().put(url, getFilePathByUrl(url));
                }
                File fileTmp = new File(getFilePathByUrl(url));
                if (fileTmp.exists()) {
                    fileTmp.delete();
                }
            }
        };
        Thread.start();
    }

    /**
     * 根据url获取url本地路径
     *
     * @param url
     * @return
     */
    private String getFilePathByUrl(String url) {
        // Example: temp dir /data/tmp gives /data/tmp/ plus the url's MD5; a dir that already ends
        // in a slash gets no second one.
        return NetWorkApp.getOptions().getTempDiskDir().endsWith("/") ?
                NetWorkApp.getOptions().getTempDiskDir() + getFileNameByUrl(url) :
                NetWorkApp.getOptions().getTempDiskDir() + "/" + getFileNameByUrl(url);
    }

    /**
     * 为了防止使用url全路径 在本地不能创建文件夹 故使用url的md5值
     *
     * @param url
     * @return
     */
    private String getFileNameByUrl(String url) {
        return MD5.toMd5(url);
    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void deleteFiles(String path) {
        // Recursive and depth first: a directory's contents go before the directory, because
        // File.delete does not remove a non-empty directory. A missing path does nothing.
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFiles(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }

}
