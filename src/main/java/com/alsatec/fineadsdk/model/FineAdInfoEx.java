/*
 * Middle level of the booth config: a booth item id with its list of FineAdInfo ads.
 * extractAdInfos walks this list to stamp booth-level values onto each ad, and skips the item when
 * adItems is null.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FineAdInfoEx {

    @SerializedName("boothId")
    public String fineExAdId;

    @SerializedName("adItems")
    public List<FineAdInfo> adItems;

    @Override
    public String toString() {
        if(adItems != null) {
            return "FineAdInfoEx{" +
                    "fineExAdId='" + fineExAdId + '\'' +
                    ", adItems=" + adItems.toString() +
                    '}';
        }
        return "FineAdInfoEx{" +
                "fineExAdId='" + fineExAdId + '\'' +
                ", adItems=" + adItems +
                '}';
    }
}
