/*
 * One ad unit inside a booth item, parsed from JSON whose keys differ from the field names:
 * channelId becomes sdkType, appId becomes accountId and adId becomes placementId. fineAdIdCard,
 * showTimes and timeSpace carry no annotation, and extractAdInfos fills them from the enclosing
 * booth.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class FineAdInfo {

    @SerializedName("id")
    public String fineAdId;

    @SerializedName("channelId")
    public int sdkType;

    @SerializedName("appId")
    public String accountId;

    @SerializedName("adId")
    public String placementId;

    @SerializedName("showType")
    public int showType = 0;

    //unique key for a ad item
    public String fineAdIdCard;

    public int showTimes;
    public int timeSpace;

    @Override
    public String toString() {
        return "FineAdInfo{" +
                "fineAdId='" + fineAdId + '\'' +
                ", sdkType=" + sdkType +
                ", showType=" + showType +
                ", accountId='" + accountId + '\'' +
                ", placementId='" + placementId + '\'' +
                ", fineAdIdCard='" + fineAdIdCard + '\'' +
                '}';
    }
}
