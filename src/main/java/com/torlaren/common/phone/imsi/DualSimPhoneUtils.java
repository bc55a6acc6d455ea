/*
 * Helpers for dual-SIM phones: classify an IMSI's carrier by its leading digits, place a call
 * through a chosen slot, and check whether an IMSI belongs to one of the device's SIMs.
 * isImsiExist relies on DualSimInfoUtils.getDualInfo, so its first call triggers slot probing and
 * later calls use the cached result.
 */
package com.torlaren.common.phone.imsi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torlaren.common.CommApp;

public class DualSimPhoneUtils {

    /**
     * The first three digits are the mobile country code and the next two the network code. For
     * example, "460011234567890" gives type "460" and plmn "01", so CHINA_UNICOM; any 460 code not
     * listed stays UNKONWN.
     */
    public static SimCardType getImsiType(String imsi) {
        String type = "";
        String plmn = "";
        SimCardType simCardType = SimCardType.UNKONWN;
        // Only 15-character input is split; other lengths leave type empty and yield UNKONWN,
        // while a null imsi throws.
        if(imsi.length()==15){
            type = imsi.substring(0, 3);
            plmn = imsi.substring(3, 5);
        }
        // 中国大陆
        if (type.equals("460")) {
            if (plmn.equals("00") || plmn.equals("02") || plmn.equals("07")) {
                simCardType = SimCardType.CHINA_MOBILE;
            } else if (plmn.equals("01") || plmn.equals("06")) {
                simCardType = SimCardType.CHINA_UNICOM;
            } else if (plmn.equals("03") || plmn.equals("05") || plmn.equals("11")) {
                simCardType = SimCardType.CHINA_NET;
            } else if (plmn.equals("20")) {
                simCardType = SimCardType.CHINA_TT;
            }
        }
        return simCardType;
    }
    /**
     * 通过slot 双卡发起电话拨打
     *
     * @param mNumber 拨号号码
     * @param slot    卡槽号
     */
    public static void callDualPhone(String mNumber, int slot) {
        Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + mNumber));
        // The same slot value is put under every key so that whichever of them the handling dialer
        // reads receives the slot.
        String[] extras = {"subscription", "Subscription", "com.android.phone.extra.slot", "phone",
                "phone_id", "slot", "slot_id", "phoneId", "com.android.phone.DialingMode", "simId", "simnum", "phone_type", "simSlot",
                "linkID", "sub_id"};
        for (String extra : extras) {
            intent.putExtra(extra, slot);
        }
        intent.putExtra("android.phone.extra.slot2", true);
        CommApp.getApplication().startActivity(intent);
    }

    /**
     * 判断Imsi号是否存在于当前手机的sim卡
     *
     * @param imsi 对比的imsi号码
     * @return true:存在
     */
    public static boolean isImsiExist(Context context, String imsi) {
        // Empty slot IMSIs are skipped, so an empty or null imsi argument never matches and the
        // method returns false.
        DualSimInfo dualSimInfo = DualSimInfoUtils.getDualInfo();
        return (!TextUtils.isEmpty(dualSimInfo.getImsi_1()) && dualSimInfo.getImsi_1().equals(imsi))
                || (!TextUtils.isEmpty(dualSimInfo.getImsi_2()) && dualSimInfo.getImsi_2().equals(imsi));
    }

    /**
     * Each constant carries a display label, returned by getValue.
     */
    public enum SimCardType {
        CHINA_MOBILE("中国移动"),
        CHINA_UNICOM("中国联通"),
        CHINA_TT("中国铁通"),
        CHINA_NET("中国电信"),
        UNKONWN("未知运营商");
        String value;

        SimCardType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
