/*
 * Wraps a list of PrivacyMedia behind a getter and setter; onFailure takes a reason string and
 * does nothing with it.
 */
package com.alsatec.galleryvault.media.blend.bean;

import java.util.List;

public class PrivacyMediaList {
    private List<PrivacyMedia> medias;

    public List<PrivacyMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<PrivacyMedia> medias) {
        this.medias = medias;
    }

    public void onFailure(String reason) {

    }
}
