/*
 * Request body for the user-action report. Gson serializes these fields under the names in the
 * annotations, and reportUserAction fills every one of them before posting. Unset fields default
 * to empty strings and zeros.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class CosEvent {

    @SerializedName("uuid")
    public String uuid = "";

    @SerializedName("appPackage")
    public String appPackage = "";

    @SerializedName("boothId")
    public int boothId = 0;

    @SerializedName("adId")
    public int adId = 0;

    @SerializedName("actionType")
    public int actionType = 0;

    @Override
    public String toString() {
        return "CosEvent{" +
                "uuid='" + uuid + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", boothId='" + boothId + '\'' +
                ", adId='" + adId + '\'' +
                ", actionType=" + actionType +
                '}';
    }
}
