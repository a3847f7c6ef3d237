/*
 * Request body for the install post, serialized by Gson under the SerializedName keys. The
 * constructor nests the referrer and user ID in an InstallItem written as "install" with
 * "referrer" and "uuid", next to the package name, app version code, event time, root flag,
 * advertising ID and network type.
 */
package com.alsatec.galleryvault.earnapp;

import com.google.gson.annotations.SerializedName;

public class InstallInfo {
    @SerializedName("packageName")
    String packageName;

    @SerializedName("appVersionCode")
    int appVersionCode;

    @SerializedName("install")
    InstallItem install;

    @SerializedName("eventTime")
    Long eventTime;

    @SerializedName("isRoot")
    Boolean root = false;

    @SerializedName("gaid")
    String gaid;

    @SerializedName("networkType")
    private Integer networkType;

    /**
     * versionCode goes to appVersionCode and eventTime is kept as given; AppInstallManager passes
     * epoch milliseconds.
     */
    public InstallInfo(String packageName, int versionCode, String referrer,
                       String uid, long eventTime, boolean root, String gaid, int networkType) {
        this.packageName = packageName;
        this.appVersionCode = versionCode;
        this.eventTime = eventTime;
        this.root = root;
        this.gaid = gaid;
        this.networkType = networkType;

        // The nested item is created here, so every instance built this way has a non-null
        // install.
        InstallItem item = new InstallItem();
        item.param = referrer;
        item.uid = uid;
        this.install = item;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public String getGaid() {
        return gaid;
    }

    public InstallItem getInstall() {
        return install;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public String getPackageName() {
        return packageName;
    }

    public Boolean getRoot() {
        return root;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setInstall(InstallItem install) {
        this.install = install;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing InstallInfo, which the constructor
     * supplies.
     */
    public class InstallItem {
        /**
         * The field names differ from their JSON keys: param is sent as "referrer" and uid as
         * "uuid".
         */
        @SerializedName("referrer")
        String param;
        @SerializedName("uuid")
        String uid;

        public String getParam() {
            return param;
        }

        public String getUuid() {
            return uid;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setUuid(String uid) {
            this.uid = uid;
        }
    }
}
