/*
 * Static helpers for package and device queries. They look up installed packages, flags and
 * meta-data through PackageManager, and they read the front running task through ActivityManager
 * to tell whether an activity or the app is on top. They can also hand an APK file to the package
 * installer or fetch the TelephonyManager. Each method reaches Android services on every call,
 * either through the Activity passed in or through CommApp.getApplication(), and keeps no state
 * between calls.
 */
package com.torlaren.common.phone.packageut;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torlaren.common.CommApp;
import com.torlaren.common.log.L;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类<code></code>PackageUtils.java
 * <p>
 * 说明：手机程序包助手类
 */
public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    /**
     * 安装Apk文件
     *
     * @param file Apk文件
     */
    public static void installApk(File file) {
        if (file.exists()) {
            Uri mUri = Uri.fromFile(file);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than on an Activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type is what routes this VIEW intent to the system package
            // installer.
            mIntent.setDataAndType(mUri, "application/vnd.android.package-archive");
            CommApp.getApplication().startActivity(mIntent);
        } else {
            // A missing file is only logged, and the caller gets no exception or return value.
            L.d(PackageUtils.class, "install apk failure");
        }
    }

    /**
     * 判断package要启动的东西是否存在
     *
     * @param targetPkg 包名
     *
     * @return 返回true则程序存在
     */
    public static boolean checkForLaunchIntent(String targetPkg) {
        try {
            // The returned info is ignored; only whether the lookup throws matters. With
            // GET_UNINSTALLED_PACKAGES, a package removed with its data kept also counts as found
            // and yields true.
            CommApp.getApplication().getPackageManager().getApplicationInfo(targetPkg, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            L.d(PackageUtils.class, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获得所有安装的程序
     */
    public static List<PackageInfo> getAllInstalledPkg() {
        // The same flag includes uninstalled-with-data packages, and each package name is logged
        // before the list is returned.
        List<PackageInfo> packages = CommApp.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo packageInfo : packages) {
            L.d(TAG, packageInfo.packageName);
        }

        return packages;
    }

    /**
     * 判断某个ApplicationInfo所对Application是否是用户安装的
     */
    public static boolean isUserApp(ApplicationInfo info) {
        // 用户安装的App中FLAG_UPDATED_SYSTEM_APP表示用户更新过的系统App
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            // For example, a preinstalled app that was updated carries both FLAG_SYSTEM and
            // FLAG_UPDATED_SYSTEM_APP and returns true here. A sideloaded app has no FLAG_SYSTEM
            // and returns true at the next check, while a never-updated preinstalled app falls
            // through to false.
            return true;
        }
        // 用户安装的App中没有FLAG_SYSTEM表示它不是系统的App
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取Activity中的meta-data数据
     */
    public static Object getMetaValueInActivity(Activity activity, String key) {
        Object value = "";

        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);

            // An absent key yields null; "" survives when the component is not found or declares
            // no meta-data.
            if (activityInfo.metaData != null) {
                value = activityInfo.metaData.get(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            L.d(TAG, e.getMessage());
        }

        return value;
    }

    /**
     * 获取本应用(application)中的meta-data数据
     */
    public static Object getMetaValueInApplication(String key) {
        // Unlike the activity variant, the default here is null, so an absent key, missing
        // meta-data and a failed lookup all return null.
        Object value = null;

        try {

            ApplicationInfo appInfo = CommApp.getApplication().getPackageManager().getApplicationInfo(
                    CommApp.getApplication().getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                value = appInfo.metaData.get(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            L.d(TAG, e.getMessage());
        }

        return value;
    }

    /**
     * 根据包名获取程序包信息
     */
    public static PackageInfo getPackageInfoByPkgName(String pkgName) {
        try {
            // Flags 0 fill only the basic fields, such as versionName, and leave out activities,
            // permissions and signatures. An unknown name is logged as an error and gives null.
            return CommApp.getApplication().getPackageManager()
                    .getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 判断某个Activity是否位于栈顶
     */
    public static boolean isTopActivity(Activity activity) {
        // Only the front task is requested. On Android 5.0 and later, third-party callers see only
        // their own tasks.
        List<ActivityManager.RunningTaskInfo> tasksInfo = ((ActivityManager) activity
                .getSystemService(Activity.ACTIVITY_SERVICE)).getRunningTasks(1);
        // Both package and class must match. A different activity of the same app on top gives
        // false.
        return !tasksInfo.isEmpty()
                && tasksInfo.get(0).topActivity.getPackageName().equals(
                activity.getPackageName())
                && tasksInfo.get(0).topActivity.getClassName().equals(
                activity.getClass().getName());
    }

    /**
     * 判断程序是否被放入后台
     */
    public static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) CommApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // This is true only when a front task exists and its top activity belongs to another
            // package, and an empty task list gives false.
            if (!topActivity.getPackageName().equals(CommApp.getApplication().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every installed application, including uninstalled-with-data ones, and collects each
     * whose FLAG_DEBUGGABLE bit is set. The names reach the caller only through Log.e output,
     * since the set is not returned.
     */
    public static void isDebuggable() {

        PackageManager pm = CommApp.getApplication().getPackageManager();

        Set<String> debugPackages = new HashSet<String>();

        for (ApplicationInfo appInfo : pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            String packageName = appInfo.packageName;

            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debugPackages.add(packageName);
                Log.e("debug app", packageName);
            }

        }
    }

    /**
     * 得到和系统相关的telephony信息
     */
    public static TelephonyManager getTelephonyManager() {

        // The results of the getters below are discarded, and only the manager is returned.
        // getDeviceId, getLine1Number, getSimSerialNumber and getSubscriberId throw
        // SecurityException without READ_PHONE_STATE, or on recent platforms; the manager is
        // returned all the same.
        TelephonyManager telManger = (TelephonyManager) CommApp.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // 获取手机状态
            telManger.getCallState();
            // 获取手机位置信息
            telManger.getCellLocation();
            // 获取IMEI码
            telManger.getDeviceId();
            // 获取系统版本
            telManger.getDeviceSoftwareVersion();
            // 获取手机号（取决于运营商，未必可用）
            telManger.getLine1Number();
            // 获取邻近基站信息
            telManger.getNeighboringCellInfo();
            // 手机网络的国别
            telManger.getNetworkCountryIso();
            // 获取网络类型编码（手机和网络运营商）
            telManger.getNetworkOperator();
            // 获取网络运营商名称
            telManger.getNetworkOperatorName();
            // 网络连接类型
            telManger.getNetworkType();
            // 设备类型
            telManger.getPhoneType();
            // 获取SIM卡国别码
            telManger.getSimCountryIso();
            // 获取SIM卡供应商编码
            telManger.getSimOperator();
            // 获取SIM卡供应商名称
            telManger.getSimOperatorName();
            // 获取SIM卡序列号
            telManger.getSimSerialNumber();
            // 获取SIM卡状态
            telManger.getSimState();
            // 获取IMSI
            telManger.getSubscriberId();
            // 获取语音信箱名
            telManger.getVoiceMailAlphaTag();
            // 获取语音信箱号码
            telManger.getVoiceMailNumber();
            // 判断是否有SIM卡
            telManger.hasIccCard();
            // 判断是否处于漫游（国际／境外）状态
            telManger.isNetworkRoaming();
        } catch (SecurityException e) {
            // The first getter that throws ends the sequence, so the getters after it are not
            // called.
            L.d(TAG, e.getMessage());
        }
        return telManger;
    }
}
