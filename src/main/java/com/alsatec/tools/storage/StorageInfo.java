/*
 * Carries a storage volume's path, label, removable and primary flags, and total and available
 * byte counts across Parcels. writeToParcel flattens all six values into one string array, and the
 * Parcel constructor reads them back by index, so both must keep the same order and count.
 */
package com.alsatec.tools.storage;

import android.os.Parcel;
import android.os.Parcelable;

public final class StorageInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public StorageInfo createFromParcel(Parcel parcel) {
                    return new StorageInfo(parcel);
                }

                @Override
                public StorageInfo[] newArray(int size) {
                    return new StorageInfo[size];
                }
            };

    private String path = "";
    private String label = "";
    private boolean removable = false;
    private boolean primary = true;
    private Long totalBytes = 0L;
    /**
     * Starts equal to totalBytes, that is 0.
     */
    private Long availableBytes = totalBytes;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is path, label, removable, primary, total, available; booleans become "true" or
        // "false" and Longs their decimal text.
        parcel.writeStringArray(new String[] { this.path, this.label,
                String.valueOf(this.removable), String.valueOf(this.primary), String.valueOf(this.totalBytes),
                String.valueOf(this.availableBytes)});
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    public StorageInfo(Parcel parcel) {

        // The array length must be six to match what writeToParcel wrote, since readStringArray
        // fills a caller-sized array.
        String[] values = new String[6];
        parcel.readStringArray(values);
        this.path = values[0];
        this.label = values[1];
        // parseBoolean yields true only for "true" ignoring case, so the strings written above
        // round-trip.
        this.removable = Boolean.parseBoolean(values[2]);
        this.primary = Boolean.parseBoolean(values[3]);
        // Long.valueOf parses the decimal text back, e.g. "1024" becomes 1024.
        this.totalBytes = Long.valueOf(values[4]);
        this.availableBytes = Long.valueOf(values[5]);
    }
}
