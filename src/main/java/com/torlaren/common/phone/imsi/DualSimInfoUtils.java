/*
 * Reads the IMEI and IMSI of both SIM slots into a DualSimInfo by trying several vendor-specific
 * routes, one method each, through reflection or extra system service names. getDualInfo tries
 * them in a fixed order, keeps the first result that reports dual, and stores it in a static field
 * shared by all callers. Each probe builds a fresh DualSimInfo, and setDual(true) is the last
 * statement of its try block, so a missing class, method, field or service makes the probe return
 * a partly filled object not marked dual. Most probes also log their result as JSON through Gson.
 */
package com.torlaren.common.phone.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.torlaren.common.CommApp;
import com.torlaren.common.base.ToastHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 厂商 api差异
 * mt   mtk平台
 * sec  Samsung
 * gt   高通（msim）
 */
public class DualSimInfoUtils {
    private static final String TAG = "DualSimInfoUtils";


    /**
     * Null until the first getDualInfo call; afterwards it holds the chosen result, including the
     * empty single-card object, and is returned without probing again.
     */
    private static DualSimInfo mDualSimInfo;


    /**
     * Slot ids come from the static GEMINI_SIM_1 and GEMINI_SIM_2 fields of the hidden Phone
     * class, and both ids are passed to the Gemini variants of getSubscriberId and getDeviceId
     * looked up on TelephonyManager.
     */
    private static DualSimInfo getMtkDualSim() {
        DualSimInfo dualSim = new DualSimInfo();
        try {

            TelephonyManager telephony = (TelephonyManager) CommApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
            Field fields1 = phoneClass.getField("GEMINI_SIM_1");
            fields1.setAccessible(true);
            // get(null) reads a static field; the result is unboxed through an Integer cast, so a
            // field of another type throws ClassCastException, which the catch below absorbs.
            int simId_1 = (Integer) fields1.get(null);
            dualSim.setSimId_1(simId_1);
            Field fields2 = phoneClass.getField("GEMINI_SIM_2");
            fields2.setAccessible(true);
            int simId_2 = (Integer) fields2.get(null);
            dualSim.setSimId_2(simId_2);
            Method method_getSubscriberIdGemini = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);

            String imsi_1 = (String) method_getSubscriberIdGemini.invoke(telephony, simId_1);
            dualSim.setImsi_1(imsi_1);
            String imsi_2 = (String) method_getSubscriberIdGemini.invoke(telephony, simId_2);
            dualSim.setImsi_2(imsi_2);
            Method method_getDeviceIdGemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            String imei_1 = (String) method_getDeviceIdGemini.invoke(telephony, simId_1);
            dualSim.setImei_1(imei_1);
            String imei_2 = (String) method_getDeviceIdGemini.invoke(telephony, simId_2);
            dualSim.setImei_2(imei_2);
            dualSim.setDual(true);
            Log.d(TAG + " Mtk", "" + new Gson().toJson(dualSim));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Uses the same slot ids as getMtkDualSim but obtains one TelephonyManager per slot through
     * getDefault(int), then calls the standard getDeviceId and getSubscriberId on each.
     */
    private static DualSimInfo getMtkSecondDualSim() {
        DualSimInfo dualSim = new DualSimInfo();
        try {
            TelephonyManager telephony = (TelephonyManager) CommApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
            Field fields1 = phoneClass.getField("GEMINI_SIM_1");
            fields1.setAccessible(true);
            int simId_1 = (Integer) fields1.get(null);
            dualSim.setSimId_1(simId_1);
            Field fields2 = phoneClass.getField("GEMINI_SIM_2");
            fields2.setAccessible(true);
            int simId_2 = (Integer) fields2.get(null);
            dualSim.setSimId_2(simId_2);
            Method method = TelephonyManager.class.getMethod("getDefault", int.class);
            TelephonyManager telephonySim1 = (TelephonyManager) method.invoke(telephony, simId_1);
            TelephonyManager telephonySim2 = (TelephonyManager) method.invoke(telephony, simId_2);
            String imei1 = telephonySim1.getDeviceId();
            String imei2 = telephonySim2.getDeviceId();
            dualSim.setImei_1(imei1);
            dualSim.setImei_2(imei2);
            String imsi1 = telephonySim1.getSubscriberId();
            String imsi2 = telephonySim2.getSubscriberId();
            dualSim.setImsi_1(imsi1);
            dualSim.setImsi_2(imsi2);
            dualSim.setDual(true);
            Log.d(TAG + " MtkSecond", "" + new Gson().toJson(dualSim));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Slot ids are fixed at 0 and 1 and passed to getDeviceId(int) and getSubscriberId(int) of
     * MSimTelephonyManager on the "phone_msim" service. If that service is absent, obj is null,
     * and invoking an instance method on null throws, leaving the result not dual.
     */
    private static DualSimInfo getGtDualSim() {
        DualSimInfo dualSim = new DualSimInfo();
        dualSim.setSimId_1(0);
        dualSim.setSimId_2(1);
        try {
            Class<?> msimTm = Class.forName("android.telephony.MSimTelephonyManager");
            Object obj = CommApp.getApplication().getSystemService("phone_msim");
            Method mtdDevice = msimTm.getMethod("getDeviceId", int.class);
            Method mtdSub = msimTm.getMethod("getSubscriberId", int.class);

            String imei_1 = (String) mtdDevice.invoke(obj, dualSim.getSimId_1());
            dualSim.setImei_1(imei_1);
            String imei_2 = (String) mtdDevice.invoke(obj, dualSim.getSimId_2());
            dualSim.setImei_2(imei_2);

            String imsi_1 = (String) mtdSub.invoke(obj, dualSim.getSimId_1());
            dualSim.setImsi_1(imsi_1);
            String imsi_2 = (String) mtdSub.invoke(obj, dualSim.getSimId_2());
            dualSim.setImsi_2(imsi_2);
            dualSim.setDual(true);
            Log.d(TAG + " gaotong", "" + new Gson().toJson(dualSim));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Ids 1 and 2 are only labels here: slot one uses the default telephony service and slot two
     * the "phone2" service.
     */
    private static DualSimInfo getSamsungDoubleSim() {
        DualSimInfo dualSim = new DualSimInfo();
        dualSim.setSimId_1(1);
        dualSim.setSimId_2(2);
        try {
            //sim1
            TelephonyManager tm1 = (TelephonyManager) CommApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi1 = tm1.getSubscriberId();
            dualSim.setImei_1(tm1.getDeviceId());
            dualSim.setImsi_1(imsi1);

            //sim2
            TelephonyManager tm2 = (TelephonyManager) CommApp.getApplication().getSystemService("phone2");
            dualSim.setImei_2(tm2.getDeviceId());
            String imsi2 = tm2.getSubscriberId();
            dualSim.setImsi_2(imsi2);
            dualSim.setDual(true);
            Log.d(TAG + " samsung", "" + new Gson().toJson(dualSim));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Ids are fixed at 0 and 1; the second slot's service name is asked from
     * PhoneFactory.getServiceName("phone", 1) and then looked up like any system service.
     */
    private static DualSimInfo getZxDualSim() {
        DualSimInfo dualSim = new DualSimInfo();
        dualSim.setSimId_1(0);
        dualSim.setSimId_2(1);
        try {
            Class<?> phone = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method getService = phone.getMethod("getServiceName", String.class, int.class);
            String sys2 = (String) getService.invoke(phone, "phone", 1);
            //sim1
            TelephonyManager tm1 = (TelephonyManager) CommApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            dualSim.setImsi_1(tm1.getSubscriberId());
            dualSim.setImei_1(tm1.getDeviceId());

            //sim2
            TelephonyManager tm2 = (TelephonyManager) CommApp.getApplication().getSystemService(sys2);
            dualSim.setImsi_2(tm2.getSubscriberId());
            dualSim.setImei_2(tm2.getDeviceId());
            dualSim.setDual(true);
            Log.d(TAG + " zhanxun", "" + new Gson().toJson(dualSim));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Ids 1 and 2 are passed to getDualSubscriberId and getDualDeviceId on the object returned by
     * the non-public getSubscriberInfo, which is why setAccessible is called first. Unlike the
     * other probes, this one is public and logs nothing.
     */
    public static DualSimInfo getCoolUIDual() {
        DualSimInfo dualSim = new DualSimInfo();
        dualSim.setSimId_1(1);
        dualSim.setSimId_2(2);
        try {
            TelephonyManager telephony = (TelephonyManager)CommApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Method getSubscriberInfo = telephony.getClass().getDeclaredMethod("getSubscriberInfo");
            getSubscriberInfo.setAccessible(true);
            Object phone = getSubscriberInfo.invoke(telephony);
            Method getDualDeviceId = phone.getClass().getMethod("getDualDeviceId", int.class);
            Method  getDualSubscriberId = phone.getClass().getMethod("getDualSubscriberId", int.class);
            // String.valueOf turns a null return into the text "null", so these fields are never
            // Java null in this probe.
            String imsi_1 = String.valueOf(getDualSubscriberId.invoke(phone,dualSim.getSimId_1()));
            dualSim.setImsi_1(imsi_1);
            String imei_1 = String.valueOf(getDualDeviceId.invoke(phone,dualSim.getSimId_1()));
            dualSim.setImei_1(imei_1);

            String imsi_2 = String.valueOf(getDualSubscriberId.invoke(phone,dualSim.getSimId_2()));
            dualSim.setImsi_2(imsi_2);

            String imei_2 = String.valueOf(getDualDeviceId.invoke(phone,dualSim.getSimId_2()));
            dualSim.setImei_2(imei_2);
            dualSim.setDual(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dualSim;
    }

    /**
     * Probes run in this order and the first dual result wins; the winning probe is called a
     * second time to obtain the stored object, so what is cached is not the instance that was
     * tested.
     */
    public static DualSimInfo getDualInfo() {
        if (mDualSimInfo != null) {
            return mDualSimInfo;
        }
        if (getGtDualSim().isDual()) {
            mDualSimInfo = getGtDualSim();
        } else if (getSamsungDoubleSim().isDual()) {
            mDualSimInfo = getSamsungDoubleSim();
        } else if (getMtkDualSim().isDual()) {
            mDualSimInfo = getMtkDualSim();
        } else if (getMtkSecondDualSim().isDual()) {
            mDualSimInfo = getMtkSecondDualSim();
        } else if (getZxDualSim().isDual()) {
            mDualSimInfo = getZxDualSim();
        } else if (getCoolUIDual().isDual()){
            mDualSimInfo = getCoolUIDual();
        }else {
            // The empty object is cached as well, so the toast appears only on the first call and
            // later calls skip detection.
            mDualSimInfo = new DualSimInfo();
            ToastHelper.toast("单卡");
        }
        return mDualSimInfo;
    }


}
