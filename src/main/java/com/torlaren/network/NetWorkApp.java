/*
 * Process-wide holder for the Application and the image-loading options. The one-argument init
 * derives defaults from device memory and screen size, then delegates to the two-argument init.
 * That overload stores both values, initializes RequestManager and turns NetWorkL debug logging on
 * for debuggable builds.
 */
package com.torlaren.network;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torlaren.network.connect.volley.RequestManager;
import com.torlaren.network.imgdisplayer.ImgOptions;
import com.torlaren.network.log.NetWorkL;

public class NetWorkApp {

    private static Application application;
    private static ImgOptions mImgOptions = new ImgOptions();

    public static void init(Application application) {
        // Only the first call does work, because the delegated init sets application. The getters
        // return null until then.
        if(NetWorkApp.application==null) {
            // This is one eighth of the per-app memory class in bytes. A 128 MB class gives
            // 128*1048576/8 = 16777216 bytes, used for both the memory and disk cache sizes.
            int lruCacheSize = (1024 * 1024 * ((ActivityManager) application
                    .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) / 8;
            mImgOptions.setLurCacheSize(lruCacheSize);
            mImgOptions.setDiskSize(lruCacheSize);

            if (application.getExternalCacheDir() != null) {
                mImgOptions.setTempDiskDir(application.getExternalCacheDir().getAbsolutePath() + "/img");
            } else {
                mImgOptions.setTempDiskDir(application.getCacheDir().getAbsolutePath() + "/img");
            }

            WindowManager mWM = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics mDm = new DisplayMetrics();
            mWM.getDefaultDisplay().getMetrics(mDm);
            int width = mDm.widthPixels;
            int height = mDm.heightPixels;
            // A 1080x1920 screen caps decoded images at 1620x2880.
            mImgOptions.setMaxWidth((int) (width * 1.5));
            mImgOptions.setMaxHeight((int) (height * 1.5));
            init(application, mImgOptions);
        }else{
            NetWorkL.d("NetWorkApp","already inited");
        }
    }

    /**
     * This overload has no guard, so calling it directly replaces the options and re-initializes
     * RequestManager.
     */
    public static void init(Application application,ImgOptions mImgOptions) {
        NetWorkApp.application = application;
        NetWorkApp.mImgOptions = mImgOptions;
        RequestManager.getInstance().init(NetWorkApp.application);
        int isDebug = NetWorkApp.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        NetWorkL.init(isDebug != 0);
    }

    public static Application getApplication(){
        return application;
    }

    public static ImgOptions getOptions(){
        return mImgOptions;
    }
}
