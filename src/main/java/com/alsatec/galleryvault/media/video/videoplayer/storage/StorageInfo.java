/*
 * Describes one storage volume (path, label, removable and internal flags, total and free space)
 * and carries it across Android parcels. writeToParcel flattens all six fields into one string
 * array in a fixed order, and the Parcel constructor reads that array back and parses each slot.
 * The two must keep the same index layout.
 */
package com.alsatec.galleryvault.media.video.videoplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

public final class StorageInfo implements Parcelable {

    public String path = "";
    public String Label = "";
    public boolean removable = false;
    public boolean internal = true;
    public Long totalSpace = 0L;
    public Long freeSpace = 0L;

    /**
     * Slots 4 and 5 go through Long.valueOf, so a non-numeric string there throws
     * NumberFormatException. Boolean.parseBoolean gives false for anything other than "true" in
     * any case.
     */
    public StorageInfo(Parcel src){
        String[] storageInfo = new String[6];
        src.readStringArray(storageInfo);
        path = storageInfo[0];
        Label = storageInfo[1];
        removable = Boolean.parseBoolean(storageInfo[2]);
        internal = Boolean.parseBoolean(storageInfo[3]);
        totalSpace = Long.valueOf(storageInfo[4]);
        freeSpace = Long.valueOf(storageInfo[5]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] storageInfo = new String[6];
        storageInfo[0]= path;
        storageInfo[1]= Label;
        storageInfo[2]= String.valueOf(removable);
        storageInfo[3]= String.valueOf(internal);
        storageInfo[4]= String.valueOf(totalSpace);
        storageInfo[5]= String.valueOf(freeSpace);
        dest.writeStringArray(storageInfo);
    }

    /**
     * The Android parcel framework calls this to rebuild instances, one constructor call per
     * parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public StorageInfo createFromParcel(Parcel source) {
            return new StorageInfo(source);
        }

        @Override
        public StorageInfo[] newArray(int size) {
            return new StorageInfo[size];
        }
    };
}
