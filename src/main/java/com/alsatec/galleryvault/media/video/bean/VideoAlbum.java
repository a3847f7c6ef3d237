/*
 * Pairs an album name with the list of PrivacyVideo entries shown under it; the list is stored as
 * given, without copying.
 */
package com.alsatec.galleryvault.media.video.bean;

import java.util.List;

public class VideoAlbum {

    private String name;
    private List<PrivacyVideo> videos;

    public String getName() {
        return name;
    }

    public List<PrivacyVideo> getVideos() {
        return videos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.videos = videos;
    }
}
