/*
 * Firebase builds each row with the public no-argument constructor and the setters and stores it
 * through the getters, so property names are the database keys; the boolean getters isBlocked,
 * isOnline and isActive map to the keys blocked, online and active.
 */
package com.dradetro.socialista.model;

/**
 * One user's row of a conversation, stored at Recent/&lt;objectId&gt; (one row per member) and read
 * back with Firebase's getValue(Recent.class). userId owns the row, member2 is the other member,
 * description and memberImage are the other member's name and picture. createdAt and
 * lastMessageDate are in milliseconds; counter is the owner's unread count.
 */
public class Recent {
    private String objectId;
    private String description;
    private String memberImage;
    /**
     * An int that stays 0 when the key is missing, so a row starts with no unread messages unless
     * counter is written.
     */
    private int counter;
    private boolean blocked;
    /**
     * createdAt and lastMessageDate are long because millisecond values pass the int limit of
     * about 2.1 billion.
     */
    private long createdAt;
    private String groupId;
    private String lastMessage;
    private long lastMessageDate;
    private String userId;
    private boolean online;
    private boolean active;
    /**
     * Together with userId it names both members; the other member's row holds the same two ids
     * with the roles swapped.
     */
    private String member2;

    /**
     * Needed by getValue(Recent.class), which creates the row before calling the setters.
     */
    public Recent() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public void setMemberImage(String memberImage) {
        this.memberImage = memberImage;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Overwrites the count; nothing here increments, so reading, adding and setting happen in the
     * caller.
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getMember2() {
        return member2;
    }

    public void setMember2(String member2) {
        this.member2 = member2;
    }
}
