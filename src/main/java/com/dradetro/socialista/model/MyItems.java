/*
 * Immutable carrier of one post for the map's clustering: the ClusterItem methods give the
 * clusterer position, title, snippet and z-index, and the other getters hand the post's server
 * fields on when a marker is copied. Every field is final and set once by the constructor, so a
 * like recorded on a copy never changes this object.
 */
package com.dradetro.socialista.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A post as a marker of the map's cluster manager. image is the full thumbnail URL, imageFile the
 * server-relative file, date the server's create_date.
 */
public class MyItems implements ClusterItem {

    private final LatLng position;
    private final String image;
    private final String id;
    private final String title;
    private final String userId;
    private final String imageFile;
    private final String file_type;
    private final String profilePic;
    private final String userName;
    private final String date;
    private final String description;
    private final String like_status;

    /**
     * Eleven positional String parameters follow the coordinates; swapping two still compiles, so
     * callers must keep this order.
     */
    public MyItems(double latitude, double longitude, String image, String id, String title, String userId, String imageFile, String file_type, String profilePic, String userName, String date, String description, String like_status) {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so a longitude of
        // 190 is stored as -170.
        this.position = new LatLng(latitude, longitude);
        this.image = image;
        this.id = id;
        this.title = title;
        this.userId = userId;
        this.imageFile = imageFile;
        this.file_type = file_type;
        this.profilePic = profilePic;
        this.userName = userName;
        this.date = date;
        this.description = description;
        this.like_status = like_status;
    }

    @Override
    public LatLng getPosition() {
        // Built once in the constructor, so every call returns the same LatLng.
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The marker's snippet is the post's description.
     */
    @Override
    public String getSnippet() {
        return description;
    }

    /**
     * No own z-index: the renderer keeps its default.
     */
    @Override
    public Float getZIndex() {
        return null;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getLike_status() {
        return like_status;
    }
}
