/*
 * Gson fills a no-argument instance by matching JSON keys to field names, so renaming a field
 * silently leaves it null; the twenty-argument constructor builds the same record by hand. Every
 * value stays text, so callers parse numbers themselves and write counts and like status back as
 * text through the few setters.
 */
package com.dradetro.socialista.model;

import java.util.List;

/**
 * A post of the feeds and the map, read by Gson from the server's "data" list: every field is
 * named as its JSON key and held as a string (time in seconds, latitude and longitude as decimal
 * text, file_type "1" video or "2" image, like_status "1" when liked). tag is not sent by the
 * server: the screens build it from tags as "#a#b".
 */
public class VideoListModel {

    private String id;
    private String title;
    private String description;
    private String video_thumb;
    private String video_file;
    private String likecount;
    private String unlikecount;
    private String user_id;
    private String rating;
    private String time;
    private String like_status;
    private String given_rating;
    private String profile_picture;
    private String user_name;
    private String create_date;
    private String comment_count;
    private String latitude;
    private String longitude;
    private String file_type;
    /**
     * Null when the JSON has no tags key; callers building tag must check before iterating.
     */
    private List<Tags> tags;
    private String url_title;
    /**
     * Neither Gson nor either constructor sets it, so it reads null until setTag is called.
     */
    private String tag;

    /**
     * One entry of the JSON "tags" list.
     */
    public static class Tags {
        /**
         * Filled from the JSON key tag_name; with no setter, only Gson sets it.
         */
        private String tag_name;

        public String getTag_name() {
            return tag_name;
        }
    }

    /**
     * Gson calls this constructor when present, then sets each field found in the JSON; missing
     * keys leave null.
     */
    public VideoListModel() {
    }

    /**
     * Sets neither url_title nor tag, so both read null on a hand-built record; of the twenty
     * positional arguments nineteen are String, so a swapped pair still compiles.
     */
    public VideoListModel(String id, String title, String description, String video_thumb, String video_file, String likecount, String unlikecount, String user_id, String rating, String time, String like_status, String given_rating, String profile_picture, String user_name, String create_date, String comment_count, String latitude, String longitude, String file_type, List<Tags> tags) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.video_thumb = video_thumb;
        this.video_file = video_file;
        this.likecount = likecount;
        this.unlikecount = unlikecount;
        this.user_id = user_id;
        this.rating = rating;
        this.time = time;
        this.like_status = like_status;
        this.given_rating = given_rating;
        this.profile_picture = profile_picture;
        this.user_name = user_name;
        this.create_date = create_date;
        this.comment_count = comment_count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.file_type = file_type;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public String getVideo_file() {
        return video_file;
    }

    public String getLikecount() {
        return likecount;
    }

    /**
     * Text in, text out: to raise the count a caller parses "4", adds 1 and stores "5";
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public String getUnlikecount() {
        return unlikecount;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRating() {
        return rating;
    }

    public String getTime() {
        return time;
    }

    public String getLike_status() {
        return like_status;
    }

    /**
     * Store "1" for liked, matching the server's value, so later checks against "1" stay
     * consistent.
     */
    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getGiven_rating() {
        return given_rating;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getComment_count() {
        return comment_count;
    }

    /**
     * Also text, under the same parse-and-store rule as likecount.
     */
    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * Decimal text such as "12.5"; parse with Double.parseDouble before building a map position,
     * which throws NumberFormatException on non-numeric text.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getFile_type() {
        return file_type;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public String getUrl_title() {
        return url_title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
