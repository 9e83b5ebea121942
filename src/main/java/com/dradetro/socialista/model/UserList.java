/*
 * Holds one user's profile fields as strings, filled once through one of two constructors. After
 * construction, only follow_status can be changed through a setter, and is_blocked can be written
 * directly because it is public. The nine-argument constructor keeps the follow_status default of
 * "0", while the ten-argument one overrides it with the given value.
 */
package com.dradetro.socialista.model;

public class UserList {
    private String user_id;
    private String full_name;
    private String tag_line;
    private String user_name;
    private String profile_pic;
    private String address;
    private String city;
    private String email;
    private String total_video;
    /**
     * "0" is the value kept when the nine-argument constructor is used.
     */
    private String follow_status="0";
    /**
     * Neither constructor sets this field, so it stays null until a caller assigns it directly;
     * there is no getter or setter.
     */
    public String is_blocked;

    public UserList(String user_id, String full_name, String tag_line, String user_name, String profile_pic, String address, String city, String email, String total_video) {
        this.user_id = user_id;
        this.full_name = full_name;
        this.tag_line = tag_line;
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.address = address;
        this.city = city;
        this.email = email;
        this.total_video = total_video;
    }


    /**
     * Same as the nine-argument constructor, except that follow_status is replaced, including with
     * null if null is passed.
     */
    public UserList(String user_id, String full_name, String tag_line,  String user_name, String profile_pic, String address, String city, String email, String total_video, String follow_status) {
        this.user_id = user_id;
        this.full_name = full_name;
        this.tag_line = tag_line;
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.address = address;
        this.city = city;
        this.email = email;
        this.total_video = total_video;
        this.follow_status = follow_status;
    }


    public String getUser_id() {
        return user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getFollow_status() {
        return follow_status;
    }

    /**
     * This is the only setter here, so follow_status is the only private field that can change
     * after construction.
     */
    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    public String getTag_line() {
        return tag_line;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getTotal_video() {
        return total_video;
    }
}
