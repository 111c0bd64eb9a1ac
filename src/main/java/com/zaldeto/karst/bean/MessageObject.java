/*
 * One type serves both chat messages and group members. Only content, createdAt, senderId and
 * touristId have setters. Nickname, avatar, gender, userId and distance have only getters, so they
 * are filled by whatever parses a reply. touristId can be set here but has no getter.
 */
package com.zaldeto.karst.bean;

/**
 * A chat message, or a group member (userId, gender, distance) in a member list.
 */
public class MessageObject {
    private String content;
    private String createdAt;
    private String senderId;
    /**
     * Write-only here: it has a setter but no getter.
     */
    private String touristId;
    private String nickname;
    private String avatar;
    private String gender;
    private String userId;
    /**
     * Kept as text, as received; nothing here converts it to a number.
     */
    private String distance;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setTouristId(String touristId) {
        this.touristId = touristId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getDistance() {
        return distance;
    }

}
