/*
 * Mutable user record with a name, ids, a picture, device info, an online flag, a badge count and
 * an fcmtoken, all exposed through plain getters and setters. The no-argument constructor leaves
 * every string except objectId as "", so readers get empty strings rather than null. The
 * three-argument constructor sets only name, userId and picture, and relies on field initializers
 * for the rest.
 */
package com.dradetro.socialista.model;

public class Users {
    /**
     * The initializer here covers only email; name has none and is set by each constructor.
     */
    private String name, email = "";
    private String userId;
    private String picture;
    private String deviceName = "", deviceType = "";
    /**
     * objectId has no initializer and neither constructor sets it, so it is null until setObjectId
     * is called.
     */
    private String objectId;
    /**
     * online and badge start as false and 0 under either constructor.
     */
    private boolean online;
    private int badge = 0;

    public Users() {
        this.name = "";
        this.userId = "";
        this.picture = "";
        this.deviceName = "";
        this.deviceType = "";
    }

    /**
     * email, deviceName, deviceType and fcmtoken keep "" from their initializers, and objectId
     * stays null.
     */
    public Users(String name, String userId, String picture) {
        this.name = name;
        this.userId = userId;
        this.picture = picture;
    }

    /**
     * Declared after the constructors, this field is still initialized to "" before either
     * constructor body runs, because Java runs field initializers first.
     */
    private String fcmtoken = "";


    public void setFcmtoken(String fcmtoken) {
        this.fcmtoken = fcmtoken;
    }

    public String getFcmtoken() {
        return fcmtoken;
    }

    public int getBadge() {
        return badge;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isOnline() {
        return online;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
