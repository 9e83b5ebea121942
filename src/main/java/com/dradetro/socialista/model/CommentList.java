package com.dradetro.socialista.model;

/**
 * One comment of a post, read by Gson from the comment list's "data": every field is named as its
 * JSON key. profile_picture is a path relative to the server; create_date is the server's UTC
 * date.
 */
public class CommentList {

    private String user_id;
    private String user_name;
    private String profile_picture;
    private String create_date;
    private String comment;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getComment() {
        return comment;
    }
}
