/*
 * Top level of the booth config response: one booth with its display rules and its nested booth
 * items, each of which holds FineAdInfo ads. Server fields map through the annotations, so
 * showTimes becomes frequency, boothAdItems becomes adInfoExItems and boothId becomes
 * fineAdvancedAdId. lastTime and curFrequency hold client-side show tracking. saveAdInfos carries
 * them over between refreshes, and Gson writes them into the stored JSON under their field names.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FineAdInfoAdvanced {

    @SerializedName("showTimes")
    public int frequency = 0;
    @SerializedName("timeSpace")
    public int timeSpace = 0;
    @SerializedName("boothAdItems")
    public List<FineAdInfoEx> adInfoExItems;
    @SerializedName("boothId")
    public String fineAdvancedAdId = "";
    @SerializedName("place")
    public String place;
    @SerializedName("showType")
    public int showType = 0;
    @SerializedName("effectiveTime")
    public int effectiveTime = 0;
    @SerializedName("carouseTime")
    public int carouseTime = 0;
    /**
     * saveAdInfos reads this as seconds since the epoch; curFrequency is kept only when this value
     * falls on the current UTC day.
     */
    public long lastTime = 0;
    public int curFrequency = 0;

    /**
     * saveAdInfos passes the first booth's value to FineAdManager.setMaxCount.
     */
    public int getEffectiveTime() {
        return effectiveTime;
    }

    @Override
    public String toString() {
        if (adInfoExItems != null) {
            return "FineAdInfoAdvanced{" +
                    "fineAdvancedAdId='" + fineAdvancedAdId + '\'' +
                    ", frequency=" + frequency +
                    ", timeSpace=" + timeSpace +
                    ", place='" + place + '\'' +
                    ", lastTime=" + lastTime +
                    ", carouseTime=" + carouseTime +
                    ", effectiveTime=" + effectiveTime +
                    ", curFrequency=" + curFrequency +
                    ", adInfoExItems=" + adInfoExItems.toString() +
                    '}';
        }
        return "FineAdInfoAdvanced{" +
                "fineAdvancedAdId='" + fineAdvancedAdId + '\'' +
                ", frequency=" + frequency +
                ", timeSpace=" + timeSpace +
                ", place='" + place + '\'' +
                ", lastTime=" + lastTime +
                ", carouseTime=" + carouseTime +
                ", effectiveTime=" + effectiveTime +
                ", curFrequency=" + curFrequency +
                ", adInfoExItems=" + adInfoExItems +
                '}';
    }
}
