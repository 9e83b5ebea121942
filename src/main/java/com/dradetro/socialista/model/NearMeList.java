package com.dradetro.socialista.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A post picked on the map, copied from its MyItems marker. One instance is shared by the map,
 * the list sheet and the detail dialog, so a like changes like_status for all of them. image is
 * the full thumbnail URL, imageFile the server-relative file.
 */
public class NearMeList {

    private LatLng position;
    private String image;
    private String id;
    private String title;
    private String userId;
    private String imageFile;
    private String file_type;
    private String profilePic;
    private String userName;
    private String date;
    private String description;
    private String like_status;

    public NearMeList(LatLng position, String image, String id, String title, String userId, String imageFile, String file_type, String profilePic, String userName, String date, String description, String like_status) {
        this.position = position;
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

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }
}
