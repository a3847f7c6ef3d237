/*
 * Holds one video's metadata: its paths, names, MIME type, size, duration, thumbnail bytes and
 * storage type. The cursor mappers fill it from the vault table and from the system media store,
 * and VideoContentMapper reads it back when writing rows. It also implements Parcelable, so it can
 * be passed through an Android Parcel. Fields travel in a fixed order, so writeToParcel and the
 * Parcel constructor must be changed together.
 */
package com.alsatec.galleryvault.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PrivacyVideo implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in exactly the order
     * writeToParcel wrote them.
     */
    public final static Creator<PrivacyVideo> CREATOR = new Creator<PrivacyVideo>() {

        @Override
        public PrivacyVideo createFromParcel(Parcel source) {
            return new PrivacyVideo(source);
        }

        @Override
        public PrivacyVideo[] newArray(int size) {
            return new PrivacyVideo[size];
        }
    };
    /**
     * Carried through parceling and toString only; no setter or getter exposes it, so the class
     * itself never gives it a value other than 0.
     */
    private int type;
    /**
     * For vault rows this is the table's _id; VideoRepository sets media store ids to the store's
     * _id plus 2000000000, so the two ranges stay apart.
     */
    private int id;//数据库中表的id
    private String sourcePath;//视频源路径
    private String privacyPath;//隐私空间路径
    private String title;
    private String displayName;//视频显示名
    private String mimeType;//视频mime类型
    private String dateAdded;//导入空间时间
    private String bucketName;//所属相册名称
    /**
     * Boxed, yet writeToParcel unboxes size and durations with writeLong, so both must be non-null
     * before an instance is parceled.
     */
    private Long size;//视频大小
    private Long durations;//视频时长
    private byte[] thumbnailData;//视频缩略图的字节数组
    private int storageType; //视频所在存储类型

    public PrivacyVideo() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public int getId() {
        return id;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privacyPath = privacyPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getStorageType() {
        return storageType;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints every thumbnail byte through Arrays.toString, so the output grows with the thumbnail
     * size.
     */
    @Override
    public String toString() {
        return "PrivacyVideo{" +
                "type=" + type +
                ", id=" + id +
                ", sourcePath='" + sourcePath + '\'' +
                ", privacyPath='" + privacyPath + '\'' +
                ", title='" + title + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", dateAdded='" + dateAdded + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", size=" + size +
                ", durations=" + durations +
                ", thumbnailData=" + Arrays.toString(thumbnailData) +
                ", storageType=" + storageType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: type, id, seven strings, thumbnail, storageType,
     * size, durations. Reordering one side without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.sourcePath);
        dest.writeString(this.privacyPath);
        dest.writeString(this.title);
        dest.writeString(this.displayName);
        dest.writeString(this.mimeType);
        dest.writeString(this.dateAdded);
        dest.writeString(this.bucketName);
        // writeByteArray also handles a null array, and createByteArray on the read side then
        // gives null back, so a missing thumbnail survives the round trip.
        dest.writeByteArray(this.thumbnailData);
        dest.writeInt(this.storageType);
        dest.writeLong(this.size);
        dest.writeLong(this.durations);
    }

    /**
     * Reads in the same order writeToParcel writes. The longs come back as non-null values, so
     * size and durations are never null after unparceling.
     */
    public PrivacyVideo(Parcel in) {
        this.type = in.readInt();
        this.id = in.readInt();
        this.sourcePath = in.readString();
        this.privacyPath = in.readString();
        this.title = in.readString();
        this.displayName = in.readString();
        this.mimeType = in.readString();
        this.dateAdded = in.readString();
        this.bucketName = in.readString();
        this.thumbnailData = in.createByteArray();
        this.storageType = in.readInt();
        this.size = in.readLong();
        this.durations = in.readLong();
    }

    public void setDurations(Long durations) {
        this.durations = durations;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Long getDurations() {
        return durations;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }


    public String getPrivacyPath() {
        return privacyPath;
    }

    public Long getSize() {
        return size;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

}
