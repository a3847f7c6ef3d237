/*
 * A plain holder with no checks. getTitle returns the same field as getName, and getCount gives 0
 * when no path list was set instead of failing. Otherwise it gives the list's size.
 */
package com.alsatec.galleryvault.media.Photo.bean;

import java.util.List;

/**
 * A device (MediaStore) album: its name, the paths of its images and the one shown as cover.
 */
public class Album {

    private String name;
    private List<String> paths;
    private String coverPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * The caller's list is stored as is, so later changes the caller makes to it show up here.
     */
    public void setPhotoPaths(List<String> paths) {
        this.paths = paths;
    }

    public String getCover() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return paths == null ? 0 : paths.size();
    }
}
