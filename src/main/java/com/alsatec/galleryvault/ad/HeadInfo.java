/*
 * Holds device, network and app values as plain strings, filled one at a time through setters. The
 * class has no getters and no logic of its own, so each value stays exactly as the caller passed
 * it, and any field whose setter never ran stays null.
 */
package com.alsatec.galleryvault.ad;

/**
 * Device and app values sent as JSON in the head_info header of ad requests. Every field is a
 * string; the field names are the JSON keys.
 */
public class HeadInfo {

    /**
     * Every field starts as null, so which keys carry values depends only on which setters the
     * caller ran before the object is turned into the header.
     */
    private String packageName;
    private String appVersion;
    private String appVersionCode;
    private String local;
    private String imei;
    private String ipAddress;
    private String createTime;
    /**
     * The second-slot imei2, imsi2 and spn2 sit beside the first-slot imei, imsi and spn fields
     * below. Each one is set on its own, so one slot can be filled while the other stays null.
     */
    private String imei2;
    private String imsi2;
    private String spn2;
    private String userId;
    private String projectNum;
    private String mac;
    private String networkOperator;
    private String spn;
    private String apn;
    private String imsi;
    private String mccmnc;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public void setSpn2(String spn2) {
        this.spn2 = spn2;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }
}
