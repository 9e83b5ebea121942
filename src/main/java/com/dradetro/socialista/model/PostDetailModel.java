package com.dradetro.socialista.model;

import java.util.List;

/**
 * The tags of a post's detail, read by Gson from the "data" object of the detail request (the
 * screen reads that object's other keys by hand).
 */
public class PostDetailModel {

    private List<VideoListModel.Tags> tags;

    public List<VideoListModel.Tags> getTags() {
        return tags;
    }
}
