/*
 * Parses one shop JSON object into a read-only bean, or returns null if the text is not a JSON
 * object.
 */
package com.zaldeto.karst.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情
 */
public class ShopDetailsBean {

    private String name;
    private double score;
    private String descripton;
    private String logo;

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }

    public String getDescripton() {
        return descripton;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * 解析店铺对象, 失败时返回 null
     */
    public static ShopDetailsBean parse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            ShopDetailsBean bean = new ShopDetailsBean();
            bean.name = jsonObject.optString("name");
            // A missing or non-numeric score becomes 0.
            bean.score = jsonObject.optDouble("score", 0);
            // The JSON key is description, while the field and getter keep the spelling
            // descripton.
            bean.descripton = jsonObject.optString("description");
            bean.logo = jsonObject.optString("logo");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
