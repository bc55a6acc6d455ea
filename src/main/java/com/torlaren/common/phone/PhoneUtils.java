/*
 * Static device helpers for an Android app: phone number and mail pattern checks, intents that
 * open the SMS composer or place a call, screen and lock state, storage paths, root detection and
 * a device id. Each method that needs a Context takes it from CommApp.getApplication(), so
 * activities are started with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
 * non-activity context. getDeviceId prefers the telephony id and otherwise falls back to
 * getUuidDeviceId, which generates a random id once and keeps it in shared preferences.
 */
package com.torlaren.common.phone;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torlaren.common.CommApp;
import com.torlaren.common.data.CommConstants;
import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.common.log.L;

import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    /**
     * matches() needs the whole input to be 11 or 12 ASCII digits: "13800138000" passes,
     * "+8613800138000" fails on the plus sign, and a 10-digit string fails on length; a null phone
     * throws.
     */
    public static boolean matchPhone(String phone) {
        Pattern pattern = Pattern.compile("\\d{11,12}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static boolean matchMail(String mail) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$");
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    public static void sendSMS(String phone) {
        // Spaces around the number are trimmed before building the smsto: URI, and the empty
        // sms_body extra opens the composer with no text.
        Uri uri = Uri.parse("smsto:" + phone.trim());
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra("sms_body", "");
        CommApp.getApplication().startActivity(sendIntent);
    }

    /**
     * ACTION_CALL places the call at once instead of showing the dialer and needs the CALL_PHONE
     * permission; unlike sendSMS the number is not trimmed.
     */
    public static void callPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + phone));
        CommApp.getApplication().startActivity(intent);
    }

    @Deprecated
    public static DisplayMetrics getDisplayMetrics(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Deprecated
    public int dip2px(int dipValue, Activity context) {
        final float scale = getDisplayMetrics(context).density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dip at
        // density 1.5 gives 4.5, plus 0.5 is 5.0, so 5.
        return (int) (dipValue * scale + 0.5);
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the window's visible frame, in pixels, is taken as the status bar
        // height.
        return frame.top;
    }

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) CommApp.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // TextUtils.isEmpty covers both null and "", so either result switches to the stored
        // generated id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUuidDeviceId();
        }
        return deviceId;
    }

    private static String getUuidDeviceId() {
        SPrefHelper sPrefHelper = new SPrefHelper(CommConstants.COMM_SPRE_CACHE);
        String uuidDeviceId = sPrefHelper.getString(CommConstants.UUID_DEVICEID);

        if (TextUtils.isEmpty(uuidDeviceId)) {
            // A random UUID is hashed and characters 8 to 23 of the hash string are kept as a
            // 16-character id, written once and reused while the preference remains.
            uuidDeviceId = MD5.toMd5(UUID.randomUUID().toString()).substring(8,24);
            sPrefHelper.put(CommConstants.UUID_DEVICEID, uuidDeviceId);
            L.d("uuiddeviceId", uuidDeviceId);
        }
        // Reads the value back from preferences instead of returning the local, so callers get
        // what was stored.
        return sPrefHelper.getString(CommConstants.UUID_DEVICEID);
    }

    public static String getImsiNo() {
        TelephonyManager tm = (TelephonyManager) CommApp.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }

    public static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean isLock() {
        KeyguardManager km = (KeyguardManager) CommApp.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        return locked;
    }

    public static void lightUpScreen() {
        PowerManager pm = (PowerManager) CommApp.getApplication()
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        // Released at once: the screen has been woken and then follows its normal timeout.
        wl.release();
    }


    public static String getSdBasePath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        // An unmounted card yields "", so callers must check for the empty string before building
        // paths on it.
        String filePath =  sdDir == null ? "" : sdDir.toString();
        L.d("getSdBasePath", "sd path:" + filePath);
        return filePath;
    }

    public static String getAppDataCachePath() {
        File f = CommApp.getApplication().getCacheDir();
        String cacheDir = f.getAbsolutePath();
        return cacheDir;
    }

    public static String getAppCachePath() {
        File f = CommApp.getApplication().getExternalCacheDir();
        // Returns "" like getSdBasePath when external storage is unavailable.
        String cacheDir = f == null ? "" : f.getAbsolutePath();
        return cacheDir;
    }
    public static boolean isSdExist() {
       return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isRoot() {
        // A rooted device carries an su binary in one of the system paths.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }


}
