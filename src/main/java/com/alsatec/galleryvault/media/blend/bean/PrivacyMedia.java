/*
 * Holds the metadata of one hidden photo or video. It can be parceled between Android components,
 * and sorted with the most recently updated item first. writeToParcel and the Parcel constructor
 * form one wire format: they write and read the same seventeen fields in the same order. In this
 * document, PrivacyMediaCursorMapper fills these objects from database rows, and
 * PrivacyMediaValuesMapper turns them back into column values. Neither mapper touches updateTime,
 * so for loaded items compareTo falls back to ordering by id.
 */
package com.alsatec.galleryvault.media.blend.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivacyMedia implements Parcelable, Comparable<PrivacyMedia> {
    private int id;
    private int albumId;
    private String sourcePath;
    private String privacyPath;
    private String title;
    private String mimeType;
    private String dateAdded;
    private String bucketName;
    /**
     * Width and height are kept as text and start as the empty string, not null, to match the text
     * columns they are stored in.
     */
    private String width = "";
    private String height = "";
    private byte[] thumbnailData;
    private int storageType;
    private String displayName = "";
    /**
     * Size and durations are boxed Long values defaulting to 0L. writeToParcel unboxes them with
     * writeLong, so either one must be non-null before parceling.
     */
    private Long size = 0L;
    private Long durations = 0L;
    /**
     * Every new item starts with mediaType 100 until setMediaType changes it.
     */
    private int mediaType = 100;
    private long updateTime;

    public PrivacyMedia() {
    }

    public int getAlbumId() {
        return this.albumId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateAdded() {
        return this.dateAdded;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privacyPath = privacyPath;
    }

    public int getId() {
        return this.id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getPrivacyPath() {
        return this.privacyPath;
    }

    public Long getSize() {
        return this.size;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public int getStorageType() {
        return this.storageType;
    }

    public byte[] getThumbnailData() {
        return this.thumbnailData;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWidth() {
        return this.width;
    }

    /**
     * Lists every field except thumbnailData.
     */
    public String toString() {
        return "PrivacyMedia{id=" + this.id + ", albumid=" + this.albumId + ", sourcePath='" + this.sourcePath + '\'' + ", privacyPath='" + this.privacyPath + '\'' + ", title='" + this.title + '\'' + ", mimeType='" + this.mimeType + '\'' + ", dateAdded='" + this.dateAdded + '\'' + ", bucketName='" + this.bucketName + '\'' + ", width='" + this.width + '\'' + ", height='" + this.height + '\'' + ", displayName='" + this.displayName + '\'' + ", size=" + this.size + ", durations=" + this.durations + ", storageType=" + this.storageType + ", mediaType=" + this.mediaType + ", updateTime=" + this.updateTime + '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the parcel format. The Parcel constructor reads back in exactly
     * this order, so adding or moving a field means changing both places together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.albumId);
        dest.writeString(this.sourcePath);
        dest.writeString(this.privacyPath);
        dest.writeString(this.title);
        dest.writeString(this.mimeType);
        dest.writeString(this.dateAdded);
        dest.writeString(this.bucketName);
        dest.writeString(this.width);
        dest.writeString(this.height);
        // A null thumbnail is written as a null array, and createByteArray in the constructor
        // gives back null for it.
        dest.writeByteArray(this.thumbnailData);
        dest.writeInt(this.storageType);
        dest.writeString(this.displayName);
        dest.writeLong(this.size);
        dest.writeLong(this.durations);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.updateTime);
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public Long getDurations() {
        return this.durations;
    }

    public String getHeight() {
        return this.height;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setThumbnailData(byte[] bytes) {
        this.thumbnailData = bytes;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setBucketName(String s) {
        this.bucketName = s;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setDurations(Long durations) {
        this.durations = durations;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    // Newest update first; equal update times are ordered by ascending id.
    public int compareTo(PrivacyMedia media) {
        // Example: updateTime 200 against 100 returns -1, so the item updated at 200 sorts first.
        if (this.updateTime > media.updateTime)
            return -1;
        else if (this.updateTime < media.updateTime)
            return 1;
        else {
            // Example: both items have updateTime 100, with ids 5 and 3. Comparing 5 against 3
            // returns 1, so id 3 sorts ahead of id 5.
            if (this.id > media.id)
                return 1;
            else if (this.id < media.id)
                return -1;
            return 0;
        }
    }

    /**
     * Required by Parcelable. It rebuilds each item through the protected Parcel constructor.
     */
    public static final Creator<PrivacyMedia> CREATOR = new Creator<PrivacyMedia>() {
        public PrivacyMedia createFromParcel(Parcel source) {
            return new PrivacyMedia(source);
        }

        public PrivacyMedia[] newArray(int size) {
            return new PrivacyMedia[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. Any mismatch shifts each later
     * value into the wrong field.
     */
    protected PrivacyMedia(Parcel in) {
        this.id = in.readInt();
        this.albumId = in.readInt();
        this.sourcePath = in.readString();
        this.privacyPath = in.readString();
        this.title = in.readString();
        this.mimeType = in.readString();
        this.dateAdded = in.readString();
        this.bucketName = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.thumbnailData = in.createByteArray();
        this.storageType = in.readInt();
        this.displayName = in.readString();
        this.size = in.readLong();
        this.durations = in.readLong();
        this.mediaType = in.readInt();
        this.updateTime = in.readLong();
    }
}
