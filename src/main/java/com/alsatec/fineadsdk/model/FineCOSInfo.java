/*
 * One COS offer inside a booth, parsed from the cos/offers response. adType, uniqueKey and
 * clickCount have no annotation. requestCosInfos copies adType from the booth and sets uniqueKey
 * to boothId____adId. saveCosInfos keeps clickCount from the stored copy only when uniqueKey
 * matches and updateTime is unchanged.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class FineCOSInfo {
    @SerializedName("adId")
    public String fineAdId;

    @SerializedName("showType")
    public int showType = 0;
    public int adType;//ad type of the booth this item belongs to

    @SerializedName("adName")
    public String adName = "";

    @SerializedName("imageUrl")
    public String imageUrl = "";

    @SerializedName("action")
    public String action;

    @SerializedName("width")
    public int width = 0;

    @SerializedName("height")
    public int height = 0;

    /**
     * Compared for equality with the stored item's value, and any change resets clickCount to 0.
     */
    @SerializedName("updateTime")
    public long updateTime = 0;

    @SerializedName("priority")
    public int priority = 0;

    @SerializedName("adTitle")
    public String adTitle = "";

    //unique key for a ad item
    public String uniqueKey = "";

    //clicked count
    public int clickCount = 0;

    @Override
    public String toString() {
        return "FineCOSInfo{" +
                "fineAdId='" + fineAdId + '\'' +
                ", showType=" + showType +
                ", adName=" + adName +
                ", imageUrl=" + imageUrl +
                ", action=" + action +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", priority='" + priority + '\'' +
                ", clickCount='" + clickCount + '\'' +
                ", adTitle='" + adTitle + '\'' +
                '}';
    }
}
