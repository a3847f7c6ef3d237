/*
 * Request body for the environment-check post, built by checkAppEnv and serialized by Gson under
 * the SerializedName keys: the suspicious-app and root flags, advertising ID, country code,
 * network type and one AppInfo per popular package. Some Java names differ from their JSON keys,
 * e.g. rootDevice is sent as "isRootDevice" and simCountryIso as "simCountryISO".
 */
package com.alsatec.galleryvault.earnapp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppEnvVo {

    @SerializedName("hasSuspiciousApps")
    private boolean hasSuspiciousApps;

    @SerializedName("isRootDevice")
    private boolean rootDevice;

    @SerializedName("gaid")
    private String gaid = "";

    /**
     * Keeps the order of the popularApps list that checkAppEnv walks, one entry per listed
     * package.
     */
    @SerializedName("popAppCheckResults")
    private List<AppInfo> popAppCheckResults;

    @SerializedName("simCountryISO")
    private String simCountryIso = "";

    /**
     * Boxed so it can be null, but the constructor takes an int, so it is set whenever the object
     * is built through it; a null set later is left out of the JSON by the plain Gson used here.
     */
    @SerializedName("networkType")
    private Integer networkType;

    public AppEnvVo(boolean hasSuspiciousApps, boolean rootDevice, String gaid, String simCountryIso, int networkType, List<AppInfo> popAppCheckResults) {
        this.hasSuspiciousApps = hasSuspiciousApps;
        this.rootDevice = rootDevice;
        this.gaid = gaid;
        this.simCountryIso = simCountryIso;
        this.networkType = networkType;
        this.popAppCheckResults = popAppCheckResults;
    }

    public String getGaid() {
        return gaid;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public List<AppInfo> getPopAppCheckResults() {
        return popAppCheckResults;
    }

    public String getSimCountryISO() {
        return simCountryIso;
    }

    public boolean isHasSuspiciousApps() {
        return hasSuspiciousApps;
    }

    public boolean isRootDevice() {
        return rootDevice;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setHasSuspiciousApps(boolean hasSuspiciousApps) {
        this.hasSuspiciousApps = hasSuspiciousApps;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setPopAppCheckResults(List<AppInfo> popAppCheckResults) {
        this.popAppCheckResults = popAppCheckResults;
    }

    public void setRootDevice(boolean rootDevice) {
        this.rootDevice = rootDevice;
    }

    public void setSimCountryISO(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    /**
     * Prints only gaid and the popular-app results, with no separator between them.
     */
    @Override
    public String toString() {
        return "AppEnvVo{" +
                "gaid=" + gaid +
                "popAppCheckResults=" + popAppCheckResults +
                '}';
    }

    /**
     * One popular package name and whether getVersionCode found it installed; installed starts
     * false and only setInstalled changes it, so the server sees false for every package not
     * found.
     */
    public static class AppInfo {

        @SerializedName("name")
        private String name = "";

        @SerializedName("installed")
        private boolean installed;

        public AppInfo(String name) {
            this.name = name;
            installed = false;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }

        @Override
        public String toString() {
            return "AppInfo{" +
                    "name=" + name +
                    "installed=" + installed +
                    '}';
        }
    }

}
