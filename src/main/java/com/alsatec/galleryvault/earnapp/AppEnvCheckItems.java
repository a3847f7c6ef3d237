/*
 * Gson target for the check-list reply: package name lists for root, suspicious and popular apps,
 * plus the request IP. AppInstallManager also stores it back as JSON in preferences and reads it
 * from there while it is under three hours old.
 */
package com.alsatec.galleryvault.earnapp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppEnvCheckItems {

    @SerializedName("rootApps")
    private List<String> rootApps;
    @SerializedName("suspiciousApps")
    private List<String> suspiciousApps;
    @SerializedName("popularApps")
    private List<String> popularApps;
    /**
     * requestIPAddr has no getter and appears only in toString.
     */
    @SerializedName("requestIPAddr")
    private String requestIPAddr;

    public List<String> getPopularApps() {
        return popularApps;
    }

    public List<String> getRootApps() {
        return rootApps;
    }

    public List<String> getSuspiciousApps() {
        return suspiciousApps;
    }

    @Override
    public String toString() {
        return "AppEnvCheckItems{" +
                "rootApps=" + rootApps +
                ", suspiciousApps=" + suspiciousApps +
                ", popularApps=" + popularApps +
                ", requestIPAddr=" + requestIPAddr +
                '}';
    }
}
