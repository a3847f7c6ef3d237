/*
 * A plain holder for one albums row. Nothing checks the type string or the default flag; both are
 * stored exactly as given.
 */
package com.alsatec.galleryvault.media.Photo.bean;

/**
 * One row of the albums table (albums.db): the album's id, name, type ("photo_video", "photo" or
 * "video"), its default flag (1 for a built-in album) and the number of files it holds.
 */
public class PrivacyAlbum {
    private int id;
    private String name;
    private String type;
    private int defaultFlag;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The int is returned boxed as an Integer, so it is never null. A flag that was never set
     * reads as 0, not as a missing value.
     */
    public Integer getDefault() {
        return defaultFlag;
    }

    public void setDefault(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Prints every field, so it reflects the full row state.
     */
    @Override
    public String toString() {
        return "PrivacyAlbum{id=" + id + ", name='" + name + "', type='" + type + "', default="
                + defaultFlag + ", count=" + count + '}';
    }
}
