package com.dradetro.socialista.model;

/**
 * A user who liked a post, read by Gson from the detail's "like_users" list (fields named as the
 * JSON keys), or built for the own user right after a like. profile_picture is a path relative to
 * the server.
 */
public class UserLikes {

    private String user_id;
    private String user_name;
    private String profile_picture;

    public UserLikes(String user_id, String user_name, String profile_picture) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.profile_picture = profile_picture;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
