/*
 * Turns a JSON array of wish objects into beans that can be written through Java serialization.
 * After parsing, only praiseNum can be changed, so a like can be counted locally. An element that
 * is not an object stops the loop, and the wishes before it are kept.
 */
package com.zaldeto.karst.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 许愿墙上的一条愿望
 */
public class WishWallBean implements Serializable {
    /**
     * Fixed serial version; changing the fields without changing this value can break reading
     * objects serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    private String _id;
    private String username;
    private String avter;
    private String content;
    private String createdAt;
    private String picUrl;
    private int width;
    private int height;
    private int praiseNum;

    public String get_id() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvter() {
        return avter;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    /**
     * 解析愿望列表，没有愿望时返回空列表
     */
    public static ArrayList<WishWallBean> parse(JSONArray wishes) {
        ArrayList<WishWallBean> list = new ArrayList<WishWallBean>();
        try {
            // wishes must not be null, because only JSONException is caught.
            for (int i = 0; i < wishes.length(); i++) {
                // Throws if element i is not an object, which leaves the list holding elements 0
                // to i-1.
                JSONObject jsonObject = wishes.getJSONObject(i);
                WishWallBean bean = new WishWallBean();
                bean._id = jsonObject.optString("_id");
                bean.username = jsonObject.optString("username");
                // The JSON key avatar is stored in the field avter.
                bean.avter = jsonObject.optString("avatar");
                bean.content = jsonObject.optString("content");
                bean.createdAt = jsonObject.optString("createdAt");
                bean.picUrl = jsonObject.optString("picUrl");
                // Width and height become 0 when absent, so any ratio computed from them must
                // allow for 0.
                bean.width = jsonObject.optInt("width");
                bean.height = jsonObject.optInt("height");
                bean.praiseNum = jsonObject.optInt("praiseNum");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
