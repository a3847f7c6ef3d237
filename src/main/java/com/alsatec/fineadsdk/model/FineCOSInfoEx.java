/*
 * One COS booth from the cos/offers response, stored as JSON under its boothId in cos_configs.
 * requestCosInfos copies its adType onto every item. When adItems is present, toString puts the
 * item count in front.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FineCOSInfoEx {

    @SerializedName("boothId")
    public String fineExAdId;

    @SerializedName("adItems")
    public List<FineCOSInfo> adItems;

    @SerializedName("adType")
    public int adType = 0;

    @Override
    public String toString() {
        if(adItems != null) {
            return "FineCOSInfoEx, size:" + adItems.size() +
                    " {" +
                    "fineExAdId='" + fineExAdId + '\'' +
                    "adType='" + adType + '\'' +
                    ", adItems=" + adItems.toString() +
                    '}';
        }
        return "FineCOSInfoEx{" +
                "fineExAdId='" + fineExAdId + '\'' +
                "adType='" + adType + '\'' +
                ", adItems=" + adItems +
                '}';
    }
}
