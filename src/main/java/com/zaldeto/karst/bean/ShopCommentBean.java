/*
 * Turns a JSON array of comment objects into read-only beans, whose fields are written only by
 * parse. Parsing is all or nothing: any malformed text or element returns null rather than a
 * partial list.
 */
package com.zaldeto.karst.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺评论
 */
public class ShopCommentBean {

    private String nickname;
    private float score;
    private String content;
    private String createdAt;

    public String getNickname() {
        return nickname;
    }

    public float getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 解析评论数组, 失败时返回 null
     */
    public static List<ShopCommentBean> parse(String data) {
        // Invalid array text, or an element that is not an object, throws JSONException into the
        // catch, and the beans built so far are discarded.
        try {
            JSONArray jsonArray = new JSONArray(data);
            List<ShopCommentBean> list = new ArrayList<ShopCommentBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShopCommentBean bean = new ShopCommentBean();
                // optString gives an empty string, not null, for an absent key.
                bean.nickname = jsonObject.optString("nickname");
                // A missing or non-numeric score becomes 0, and the double is narrowed to float.
                bean.score = (float) jsonObject.optDouble("score", 0);
                bean.content = jsonObject.optString("content");
                bean.createdAt = jsonObject.optString("createdAt");
                list.add(bean);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
