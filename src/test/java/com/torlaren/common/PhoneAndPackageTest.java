/*
 * Robolectric tests of PhoneUtils, the dual-SIM helpers and PackageUtils, checking their results
 * against shadowed telephony, storage, keyguard, power, activity and package-manager state. Calls
 * such as sendSMS, getDeviceId and installApk take no Context, so they reach the application
 * themselves. Each test therefore starts with READ_PHONE_STATE granted to that application, and
 * started intents are read back from the application's shadow. Static caches such as the dual-SIM
 * info are reset by reflection where a test needs fresh detection.
 */
package com.torlaren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.torlaren.common.phone.PhoneUtils;
import com.torlaren.common.phone.imsi.DualSimInfo;
import com.torlaren.common.phone.imsi.DualSimInfoUtils;
import com.torlaren.common.phone.imsi.DualSimPhoneUtils;
import com.torlaren.common.phone.imsi.DualSimPhoneUtils.SimCardType;
import com.torlaren.common.phone.packageut.PackageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/** PhoneUtils, the dual-SIM helpers and PackageUtils, on Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndPackageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private TelephonyManager tm;

    /**
     * Runs before each test: grants phone-state permission and keeps the telephony manager for
     * later shadow setup.
     */
    @Before
    public void grantPhoneState() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * matchPhone accepts 11 digits with an optional leading 0 and rejects a plus prefix, 10 digits
     * or dashes. matchMail accepts the two listed forms and rejects a domain ending in example, a
     * string without @, and the pattern's own source text.
     */
    @Test
    public void phoneAndMailPatterns() {
        assertTrue(PhoneUtils.matchPhone("13800138000"));
        assertTrue(PhoneUtils.matchPhone("013800138000"));
        assertFalse(PhoneUtils.matchPhone("+8613800138000"));
        assertFalse(PhoneUtils.matchPhone("1380013800"));
        assertFalse(PhoneUtils.matchPhone("138-0013-8000"));

        assertTrue(PhoneUtils.matchMail("user_1@mail.com"));
        assertTrue(PhoneUtils.matchMail("a-b@host.com.cn"));
        assertFalse(PhoneUtils.matchMail("user@mail.example"));
        assertFalse(PhoneUtils.matchMail("user.mail.com"));
        assertFalse(PhoneUtils.matchMail("[a-zA-Z0-9_-]@[a-zA-Z0-9_-].[a-zA-Z0-9_-]"));
    }

    @Test
    public void smsAndCallIntents() {
        // Spaces around the number are trimmed before it goes into the smsto uri. The intent
        // carries NEW_TASK because it is started through the application, not an activity.
        PhoneUtils.sendSMS(" 10086 ");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
        assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PhoneUtils.callPhone("10010");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10010"), call.getData());
    }

    /**
     * A device id from telephony is returned as is. With none, a 16-hex-digit id is generated and
     * the same one is returned on the next call.
     */
    @Test
    public void deviceIdIsTheTelephonyIdOrAKeptGeneratedOne() {
        shadowOf(tm).setDeviceId("860000000000001");
        assertEquals("860000000000001", PhoneUtils.getDeviceId());
        shadowOf(tm).setDeviceId(null);
        String generated = PhoneUtils.getDeviceId();
        assertTrue(generated, generated.matches("[0-9a-f]{16}"));
        assertEquals(generated, PhoneUtils.getDeviceId());
        // getImsiNo returns the subscriber id.
        shadowOf(tm).setSubscriberId("460011234567890");
        assertEquals("460011234567890", PhoneUtils.getImsiNo());
    }

    /**
     * hdpi gives density 1.5, which the dip2px check below relies on. Storage results depend on
     * whether external storage is mounted.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void deviceStateStorageAndMetrics() {
        // Before storage is mounted, the SD base path is empty and isSdExist is false.
        assertEquals("", PhoneUtils.getSdBasePath());
        assertFalse(PhoneUtils.isSdExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse("mounted storage is no root", PhoneUtils.isRoot());
        assertEquals(Environment.getExternalStorageDirectory().toString(), PhoneUtils.getSdBasePath());
        assertTrue(PhoneUtils.isSdExist());
        // The app data cache path is the internal cache directory; the app cache path is the
        // external one.
        assertEquals(app.getCacheDir().getAbsolutePath(), PhoneUtils.getAppDataCachePath());
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), PhoneUtils.getAppCachePath());

        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(PhoneUtils.isLock());
        // isLock follows the keyguard's restricted input mode.
        shadowOf(km).setinRestrictedInputMode(true);
        assertTrue(PhoneUtils.isLock());

        PhoneUtils.lightUpScreen();
        // lightUpScreen takes a wake lock and releases it, so the latest lock is no longer held.
        assertFalse("the screen is woken, the lock not kept", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(Runtime.getRuntime().maxMemory(), PhoneUtils.getMaxHeapSize());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 3 dp at density 1.5 is 4.5 px, which dip2px is expected to round to 5.
        assertEquals(5, new PhoneUtils().dip2px(3, activity));
    }

    /**
     * Robolectric's phone has a single card. The first detection shows one toast and caches the
     * result; the second call returns the same object without another toast.
     */
    @Test
    public void singleSimDeviceIsCachedAndToldOnce() throws Exception {
        // Clears the static cached info so detection runs again in this test.
        Field cached = DualSimInfoUtils.class.getDeclaredField("mDualSimInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        int toasts = ShadowToast.shownToastCount();
        DualSimInfo info = DualSimInfoUtils.getDualInfo();
        assertFalse(info.isDual());
        assertEquals("单卡", ShadowToast.getTextOfLatestToast());
        assertSame(info, DualSimInfoUtils.getDualInfo());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Neither slot holds an IMSI yet, so nothing matches.
        assertFalse(DualSimPhoneUtils.isImsiExist(app, "460011234567890"));

        // Setting the cached object's second IMSI makes isImsiExist find it, which shows the
        // lookup reads the cached info; null and other IMSIs still miss.
        info.setImsi_2("460011234567890");
        assertTrue(DualSimPhoneUtils.isImsiExist(app, "460011234567890"));
        assertFalse(DualSimPhoneUtils.isImsiExist(app, null));
        assertFalse(DualSimPhoneUtils.isImsiExist(app, "460001234567890"));
    }

    /**
     * The type comes from the country and network code at the front of the IMSI. An unlisted
     * network code, another country code or a five-character string all yield UNKONWN, and
     * getValue gives the display name.
     */
    @Test
    public void imsiTypeByCountryAndNetworkCode() {
        assertEquals(SimCardType.CHINA_MOBILE, DualSimPhoneUtils.getImsiType("460071234567890"));
        assertEquals(SimCardType.CHINA_UNICOM, DualSimPhoneUtils.getImsiType("460061234567890"));
        assertEquals(SimCardType.CHINA_NET, DualSimPhoneUtils.getImsiType("460111234567890"));
        assertEquals(SimCardType.CHINA_TT, DualSimPhoneUtils.getImsiType("460201234567890"));
        assertEquals(SimCardType.UNKONWN, DualSimPhoneUtils.getImsiType("460991234567890"));
        assertEquals(SimCardType.UNKONWN, DualSimPhoneUtils.getImsiType("310261234567890"));
        assertEquals(SimCardType.UNKONWN, DualSimPhoneUtils.getImsiType("46001"));
        assertEquals("中国联通", SimCardType.CHINA_UNICOM.getValue());
    }

    /**
     * Calling slot 1 puts the slot index under each listed key and sets the slot2 boolean. The
     * total number of extras is pinned at sixteen, so any added or dropped key fails.
     */
    @Test
    public void dualCallPutsTheSlotUnderEveryKey() {
        DualSimPhoneUtils.callDualPhone("10086", 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
        for (String key : new String[] {"subscription", "com.android.phone.extra.slot", "slot", "simId", "sub_id"}) {
            assertEquals(key, 1, call.getIntExtra(key, -1));
        }
        assertEquals(15, call.getExtras().size() - 1);
        assertTrue(call.getBooleanExtra("android.phone.extra.slot2", false));
    }

    /**
     * A missing file starts nothing. An existing file gets an ACTION_VIEW intent with its file uri
     * and the package-archive MIME type, in a new task.
     */
    @Test
    public void installApkStartsTheInstallerOnlyForAnExistingFile() throws Exception {
        PackageUtils.installApk(new File(tmp.getRoot(), "missing.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());
        File apk = tmp.newFile("new.apk");
        PackageUtils.installApk(apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void packageQueries() {
        // checkForLaunchIntent is true for the app itself and false for a package that is not
        // installed.
        String pkg = app.getPackageName();
        assertTrue(PackageUtils.checkForLaunchIntent(pkg));
        assertFalse(PackageUtils.checkForLaunchIntent("com.not.installed"));
        boolean found = false;
        for (PackageInfo info : PackageUtils.getAllInstalledPkg()) {
            found |= pkg.equals(info.packageName);
        }
        assertTrue(found);
        // The test app's versionCode is 1; an unknown package gives null instead of throwing.
        assertEquals(1, PackageUtils.getPackageInfoByPkgName(pkg).versionCode);
        assertNull(PackageUtils.getPackageInfoByPkgName("com.not.installed"));
        assertSame(tm, PackageUtils.getTelephonyManager());
        // getTelephonyManager returns the same manager with or without phone-state permission, and
        // the permission is restored afterwards.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertSame("no phone-state permission", tm, PackageUtils.getTelephonyManager());
        shadowOf(tm).setReadPhoneStatePermission(true);

        ApplicationInfo info = new ApplicationInfo();
        // A user app lacks FLAG_SYSTEM or is an updated system app: flags 0 is a user app, SYSTEM
        // alone is not, and SYSTEM plus UPDATED_SYSTEM_APP is.
        assertTrue(PackageUtils.isUserApp(info));
        info.flags = ApplicationInfo.FLAG_SYSTEM;
        assertFalse(PackageUtils.isUserApp(info));
        info.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        assertTrue(PackageUtils.isUserApp(info));

        // Once both the app and its package-manager entry are marked debuggable, isDebuggable logs
        // the package name under the debug app tag.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Cleared so the first log under that tag comes from this call.
        ShadowLog.clear();
        PackageUtils.isDebuggable();
        assertEquals(pkg, ShadowLog.getLogsForTag("debug app").get(0).msg);
    }

    @Test
    public void metaDataOfActivityAndApplication() {
        // With no meta-data bundle at all, the activity lookup returns an empty string, but a
        // missing key in a present bundle gives null. The application lookup returns null when
        // nothing is set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("no meta-data at all", "", PackageUtils.getMetaValueInActivity(activity, "channel"));
        assertNull(PackageUtils.getMetaValueInApplication("level"));
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = app.getPackageName();
        activityInfo.name = Activity.class.getName();
        activityInfo.metaData = new Bundle();
        activityInfo.metaData.putString("channel", "act");
        // Registers meta-data on the activity's component so the lookup can find it.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activityInfo);
        assertEquals("act", PackageUtils.getMetaValueInActivity(activity, "channel"));
        assertNull(PackageUtils.getMetaValueInActivity(activity, "absent"));

        Bundle appMeta = new Bundle();
        appMeta.putInt("level", 3);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = appMeta;
        // Application meta-data comes back with its stored type, here an Integer.
        assertEquals(3, PackageUtils.getMetaValueInApplication("level"));
    }

    /**
     * An empty task list counts as foreground with no top activity; a front task topped by another
     * package means the app is in the background.
     */
    @Test
    public void topActivityAndBackgroundFollowTheFrontTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertFalse(PackageUtils.isTopActivity(activity));
        assertFalse(PackageUtils.isApplicationBroughtToBackground());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(PackageUtils.isTopActivity(activity));
        assertFalse(PackageUtils.isApplicationBroughtToBackground());
        task.topActivity = new ComponentName("com.other", "com.other.Main");
        assertFalse(PackageUtils.isTopActivity(activity));
        assertTrue(PackageUtils.isApplicationBroughtToBackground());
    }
}
