/*
 * Carries one hidden photo between components through a Parcel. writeToParcel writes the twelve
 * fields in a fixed order, the Parcel constructor reads them back in the same order, and CREATOR
 * uses that constructor to rebuild the object. Several fields have two or three accessor names
 * that all reach one field, so a value set through one name is seen through the others.
 */
package com.alsatec.galleryvault.media.Photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the images table (images.db). Callers use two names for several fields (for example
 * setOriginalPath and setSourcePath); both reach the same field. writeToParcel and the Parcel
 * constructor keep the same field order.
 */
public class PrivacyPhoto implements Parcelable {

    /**
     * Android finds this by name when unparcelling, so it has to stay public, static and called
     * CREATOR.
     */
    public static final Creator<PrivacyPhoto> CREATOR = new Creator<PrivacyPhoto>() {
        @Override
        public PrivacyPhoto createFromParcel(Parcel source) {
            return new PrivacyPhoto(source);
        }

        @Override
        public PrivacyPhoto[] newArray(int size) {
            return new PrivacyPhoto[size];
        }
    };

    /**
     * Row id. The adapters build Glide model keys from it; for example, id 42 becomes "photo42".
     */
    private int id;
    /** The home tile or album the photo was hidden from (-1 main tile, -2 ID card, -3 collect). */
    private int albumId;
    /** Where the photo was before it was hidden. */
    private String sourcePath;
    /** The vault file, .GalleryLock/.photo/<random>. */
    private String privatePath;
    private String title;
    private String mimeType;
    private String dateAdded;
    /**
     * Width and height are kept as strings, not numbers, and travel through the parcel as strings.
     */
    private String width;
    private String height;
    /**
     * These thumbnail bytes travel inside the parcel. If null is written, createByteArray gives
     * null back on the reading side.
     */
    private byte[] thumbnailData;
    private int storageType;
    /** The source folder's name when the photo was hidden with its folder, else null. */
    private String bucketName;

    public PrivacyPhoto() {
    }

    /**
     * Reads must follow writeToParcel exactly: two ints, seven strings, a byte array, an int, then
     * a string. A new field has to go in at the same place in both, or every later field is read
     * from the wrong bytes.
     */
    protected PrivacyPhoto(Parcel in) {
        id = in.readInt();
        albumId = in.readInt();
        sourcePath = in.readString();
        privatePath = in.readString();
        title = in.readString();
        mimeType = in.readString();
        dateAdded = in.readString();
        width = in.readString();
        height = in.readString();
        thumbnailData = in.createByteArray();
        storageType = in.readInt();
        bucketName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(albumId);
        dest.writeString(sourcePath);
        dest.writeString(privatePath);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(dateAdded);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeByteArray(thumbnailData);
        dest.writeInt(storageType);
        dest.writeString(bucketName);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Another name for setAlbumId: the view a photo was hidden from is stored in albumId.
     */
    public void setFromView(int fromView) {
        this.albumId = fromView;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getOriginalPath() {
        return sourcePath;
    }

    public void setOriginalPath(String originalPath) {
        this.sourcePath = originalPath;
    }

    /**
     * Returns the source path, not the vault file; the vault file comes from getPrivatePath or
     * getPrivacyPath.
     */
    public String getPath() {
        return sourcePath;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public String getPrivacyPath() {
        return privatePath;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privatePath = privacyPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Another name for setDateAdded, writing the same field.
     */
    public void setAddedTime(String addedTime) {
        this.dateAdded = addedTime;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnailData = thumbnail;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /**
     * Writes storageType, the same field setStorageType writes.
     */
    public void setStorageId(int storageId) {
        this.storageType = storageId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * setAlbumName and getAlbumPath both use bucketName, so getAlbumPath returns the folder's
     * name, not a path.
     */
    public void setAlbumName(String albumName) {
        this.bucketName = albumName;
    }

    public String getAlbumPath() {
        return bucketName;
    }

    /**
     * Leaves out title, mime type, date, size, thumbnail and storage type.
     */
    @Override
    public String toString() {
        return "PrivacyPhoto{id=" + id + ", albumId=" + albumId + ", sourcePath='" + sourcePath
                + "', privatePath='" + privatePath + "', bucketName='" + bucketName + "'}";
    }
}
