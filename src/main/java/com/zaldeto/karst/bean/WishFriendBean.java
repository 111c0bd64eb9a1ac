/*
 * Builds friend entries from an array of JSON strings, one object per string. Each entry carries
 * the friend's latest message and unread count. Unlike the comment parser, it never returns null:
 * a bad record ends parsing, but the beans added before it are kept.
 */
package com.zaldeto.karst.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友及与其最后一条消息
 */
public class WishFriendBean {
    private String friendId;
    private String friendName;
    private String avatar;
    private String gender;
    private String content;
    private String lastMsgAt;
    /** 未读消息数 */
    private int number;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getContent() {
        return content;
    }

    public String getLastMsgAt() {
        return lastMsgAt;
    }

    public int getNumber() {
        return number;
    }

    /**
     * 解析好友列表，没有好友时返回空列表
     */
    public static ArrayList<WishFriendBean> parse(String[] records) {
        ArrayList<WishFriendBean> list = new ArrayList<WishFriendBean>();
        try {
            // records must not be null, because only JSONException is caught below.
            for (String record : records) {
                // A record that is not a JSON object throws and ends the loop. For example, three
                // records with a bad second one yield a one-element list.
                JSONObject jsonObject = new JSONObject(record);
                WishFriendBean bean = new WishFriendBean();
                bean.friendId = jsonObject.optString("friendId");
                bean.friendName = jsonObject.optString("friendName");
                bean.avatar = jsonObject.optString("avatar");
                bean.gender = jsonObject.optString("gender");
                bean.content = jsonObject.optString("content");
                bean.lastMsgAt = jsonObject.optString("lastMsgAt");
                // An absent or non-integer number counts as 0 unread.
                bean.number = jsonObject.optInt("number");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
