package com.dradetro.socialista.videoFilter.model;

/**
 * One filter thumbnail (a drawable resource).
 */
public class VideoFilterModel {
    private int filterImage;

    public VideoFilterModel(int filterImage) {
        this.filterImage = filterImage;
    }

    public int getFilterImage() {
        return filterImage;
    }
}
