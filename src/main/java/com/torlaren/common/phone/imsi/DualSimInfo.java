/*
 * Plain holder for a device's SIM slots: a sim id, IMSI and IMEI per slot, plus whether the device
 * has two cards. The IMEI values can be set but have no getters. The test suite sets imsi_2 on the
 * cached instance and expects DualSimPhoneUtils.isImsiExist to find it, so lookups read these
 * fields.
 */
package com.torlaren.common.phone.imsi;

/**
 * 双卡信息
 */
public class DualSimInfo {

    private int simId_1;
    private int simId_2;
    private String imsi_1;
    private String imsi_2;
    private String imei_1;
    private String imei_2;
    /**
     * False by default.
     */
    private boolean isDual;

    public int getSimId_1() {
        return simId_1;
    }

    public void setSimId_1(int simId_1) {
        this.simId_1 = simId_1;
    }

    public int getSimId_2() {
        return simId_2;
    }

    public void setSimId_2(int simId_2) {
        this.simId_2 = simId_2;
    }

    public String getImsi_1() {
        return imsi_1;
    }

    public void setImsi_1(String imsi_1) {
        this.imsi_1 = imsi_1;
    }

    public String getImsi_2() {
        return imsi_2;
    }

    public void setImsi_2(String imsi_2) {
        this.imsi_2 = imsi_2;
    }

    public void setImei_1(String imei_1) {
        this.imei_1 = imei_1;
    }

    public void setImei_2(String imei_2) {
        this.imei_2 = imei_2;
    }

    public boolean isDual() {
        return isDual;
    }

    public void setDual(boolean dual) {
        isDual = dual;
    }
}
