/*
 * Parses nearby-visitor records, one JSON string each, into beans with identity, greeting status,
 * distance text and coordinates. Only status has a setter, so a visitor can be marked as greeted
 * after parsing. A malformed record ends parsing, and the partial list is returned.
 */
package com.zaldeto.karst.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的游客（缘分天空、寻找老乡共用）
 */
public class WishTownsBean {
    private String userId;
    private String nickname;
    private String avatar;
    private String gender;
    /** "0" 未打招呼, "1" 已打招呼 */
    private String status;
    private String distance;
    private double lat;
    private double lng;

    public String getUserId() {
        return userId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * 解析游客列表，没有游客时返回空列表
     */
    public static ArrayList<WishTownsBean> parse(String[] records) {
        ArrayList<WishTownsBean> list = new ArrayList<WishTownsBean>();
        try {
            for (String record : records) {
                JSONObject jsonObject = new JSONObject(record);
                WishTownsBean bean = new WishTownsBean();
                bean.userId = jsonObject.optString("userId");
                bean.nickname = jsonObject.optString("nickname");
                bean.avatar = jsonObject.optString("avatar");
                bean.gender = jsonObject.optString("gender");
                // A missing status defaults to "0" rather than empty, so an absent key reads as
                // not yet greeted.
                bean.status = jsonObject.optString("status", "0");
                // Distance stays as the text sent, with no numeric parsing.
                bean.distance = jsonObject.optString("distance");
                // With no default given, optDouble returns NaN for an absent or non-numeric
                // coordinate, not 0.
                bean.lat = jsonObject.optDouble("lat");
                bean.lng = jsonObject.optDouble("lng");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
