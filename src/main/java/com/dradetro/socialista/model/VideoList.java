/*
 * Holds one video or post entry as strings: ids, title, thumbnail, file, like and unlike counts,
 * rating, time, like state, and optional poster and comment details. It has four constructors,
 * each taking the previous one's arguments plus more: file_type is added, then profile_picture,
 * name and date, then comment_count. Any field a constructor does not take stays null. Several
 * field pairs are exposed through two getters with different spellings that return the same value.
 * Counts and ratings are kept as strings, so callers must parse them before doing arithmetic.
 */
package com.dradetro.socialista.model;

public class VideoList {

    private String video_id;
    private String title;
    private String description;
    private String video_thumb;
    private String user_id;
    /**
     * This field is public, so code can read or write it directly as well as through getVideoFile
     * or getVideo_file.
     */
    public String video_file;
    private String likecount;
    private String unlikecount;
    private String rating;
    private String time;
    private String isLiked;
    private String given_rating;
    /**
     * No constructor takes a tag, so it is null until setTag is called.
     */
    private String tag;
    private String profile_picture;
    private String name;
    private String date;
    private String file_type;
    private String comment_count;

    /**
     * With this constructor, file_type, profile_picture, name, date, comment_count and tag all
     * stay null.
     */
    public VideoList(String video_id, String title, String description, String video_thumb, String user_id, String video_file, String likecount, String unlikecount, String rating, String time, String isLiked, String given_rating) {
        this.video_id = video_id;
        this.title = title;
        this.description = description;
        this.video_thumb = video_thumb;
        this.user_id = user_id;
        this.video_file = video_file;
        this.likecount = likecount;
        this.unlikecount = unlikecount;
        this.rating = rating;
        this.time = time;
        this.isLiked = isLiked;
        this.given_rating = given_rating;
    }

    /**
     * Adds file_type, while profile_picture, name, date, comment_count and tag stay null.
     */
    public VideoList(String video_id, String title, String description, String video_thumb, String user_id, String video_file, String likecount, String unlikecount, String rating, String time, String isLiked, String given_rating, String file_type) {
        this.video_id = video_id;
        this.title = title;
        this.description = description;
        this.video_thumb = video_thumb;
        this.user_id = user_id;
        this.video_file = video_file;
        this.likecount = likecount;
        this.unlikecount = unlikecount;
        this.rating = rating;
        this.time = time;
        this.isLiked = isLiked;
        this.given_rating = given_rating;
        this.file_type = file_type;
    }

    /**
     * Parameter order is profile_picture, name, date, while the assignments below set date before
     * name; each still lands in its own field, and comment_count and tag stay null.
     */
    public VideoList(String video_id, String title, String description, String video_thumb, String user_id, String video_file, String likecount, String unlikecount, String rating, String time, String isLiked, String given_rating, String profile_picture, String name, String date, String file_type) {
        this.video_id = video_id;
        this.title = title;
        this.description = description;
        this.video_thumb = video_thumb;
        this.user_id = user_id;
        this.video_file = video_file;
        this.likecount = likecount;
        this.unlikecount = unlikecount;
        this.rating = rating;
        this.time = time;
        this.isLiked = isLiked;
        this.given_rating = given_rating;
        this.profile_picture = profile_picture;
        this.date = date;
        this.name = name;
        this.file_type = file_type;
    }

    /**
     * Sets every field except tag.
     */
    public VideoList(String video_id, String title, String description, String video_thumb, String user_id, String video_file, String likecount, String unlikecount, String rating, String time, String isLiked, String given_rating, String profile_picture, String name, String date, String file_type, String comment_count) {
        this.video_id = video_id;
        this.title = title;
        this.description = description;
        this.video_thumb = video_thumb;
        this.user_id = user_id;
        this.video_file = video_file;
        this.likecount = likecount;
        this.unlikecount = unlikecount;
        this.rating = rating;
        this.time = time;
        this.isLiked = isLiked;
        this.given_rating = given_rating;
        this.profile_picture = profile_picture;
        this.date = date;
        this.name = name;
        this.file_type = file_type;
        this.comment_count = comment_count;
    }

    /**
     * Returns the same field as getVideo_id.
     */
    public String getVideoId() {
        return this.video_id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the same field as getVideo_thumb.
     */
    public String getVideoThumb() {
        return this.video_thumb;
    }

    /**
     * Returns the same field as getUser_id.
     */
    public String getuserId() {
        return this.user_id;
    }

    /**
     * Returns the same field as getVideo_file and the public video_file field.
     */
    public String getVideoFile() {
        return this.video_file;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * Returns the same field as getLikecount, and so reflects setLikecount.
     */
    public String getLikeCount() {
        return likecount;
    }

    /**
     * Returns unlikecount, the same value as getUnlikecount.
     */
    public String getInlikeCount() {
        return unlikecount;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getRating() {
        return rating;
    }

    public String getTime() {
        return time;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getVideo_file() {
        return video_file;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLikecount() {
        return likecount;
    }

    /**
     * likecount and isLiked are the only fields from the first constructor that have setters, so
     * together they can be updated in place.
     */
    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * Returns the same field as getInlikeCount; there is no setter, so the value is fixed at
     * construction.
     */
    public String getUnlikecount() {
        return unlikecount;
    }

    public String getGiven_rating() {
        return given_rating;
    }
}
