/*
 * Firebase fills it through the public no-argument constructor and the setters and writes it
 * through the getters, so the property names, not the field names, are the database keys; renaming
 * a getter or setter changes or drops that key.
 */
package com.dradetro.socialista.model;

/**
 * One chat message, stored at Messages/&lt;objectId&gt; and read back with Firebase's
 * getValue(Messages.class). type is "text", "picture", "video", "contact" or "location"; text
 * holds the typed text, or the type name for the other kinds. createdAt is in milliseconds.
 */
public class Messages {
    private String objectId;
    private long createdAt;
    private String type;
    private String senderId;
    private String senderName;
    private String text;
    private String picture;
    private String video;
    private String videoThumb;
    private String contactName;
    private String contactNumber;
    /**
     * Primitive fields stay 0 when the stored message lacks the key, so latitude and longitude
     * read 0.0 on messages that never set them.
     */
    private double latitude;
    private double longitude;

    /**
     * Required by getValue, which creates the object before calling the setters.
     */
    public Messages() {
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Must stay equal to the key the message is stored under in Messages/.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Expects milliseconds; a value in seconds would be a thousand times too small.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
