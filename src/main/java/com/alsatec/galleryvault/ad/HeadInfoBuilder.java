/*
 * Assembles the same HeadInfo as DeviceInfoUtils.buildDeviceHeadInfo, field for field and in the
 * same order, but routes the last six fields through small wrappers. AdInitializer serializes the
 * result to JSON for each report and for the placement callback, so every call re-reads device
 * state and stamps a new create time.
 */
package com.alsatec.galleryvault.ad;

import android.content.Context;

import java.util.Locale;

public class HeadInfoBuilder {

    public static HeadInfo buildHeadInfo(Context context) {
        HeadInfo headInfo = new HeadInfo();

        headInfo.setPackageName(context.getPackageName());
        headInfo.setAppVersion(DeviceInfoUtils.getAppVersionName(context));
        headInfo.setAppVersionCode(DeviceInfoUtils.getAppVersionCode(context));
        headInfo.setLocal(Locale.getDefault().toString());
        headInfo.setImei(DeviceInfoUtils.getImei(context));
        headInfo.setIpAddress(DeviceInfoUtils.getLocalIpAddress());
        headInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        headInfo.setImei2("");
        headInfo.setImsi2("");
        headInfo.setSpn2("");
        headInfo.setUserId(DeviceInfoUtils.getUserId(context));
        headInfo.setProjectNum("");

        // Goes through getMacAddressOrDefault, so the field holds "-1", "", a lower-case unpadded
        // address or the default placeholder.
        headInfo.setMac(getMacAddress(context));
        headInfo.setNetworkOperator(getOperatorName(context));
        headInfo.setSpn(getSpn(context));
        // The network type code from DeviceInfoUtils, for example 1 for Wi-Fi, is stored in the
        // apn field as text such as "1".
        headInfo.setApn(getApn(context));
        headInfo.setImsi(getImsi(context));
        headInfo.setMccmnc(getMccmnc(context));

        return headInfo;
    }

    private static String getImsi(Context context) {
        return DeviceInfoUtils.getImsi(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtils.getMacAddressOrDefault(context);
    }

    private static String getOperatorName(Context context) {
        return DeviceInfoUtils.getNetworkOperatorName2(context);
    }

    private static String getApn(Context context) {
        return String.valueOf(DeviceInfoUtils.getDataNetworkType(context));
    }

    private static String getMccmnc(Context context) {
        return DeviceInfoUtils.getMccmncCode(context);
    }

    private static String getSpn(Context context) {
        return DeviceInfoUtils.getSimOperatorName2(context);
    }
}
