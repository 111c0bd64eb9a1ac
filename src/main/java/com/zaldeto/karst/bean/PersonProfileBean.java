/*
 * Holds a user's profile as text: nickname, hometown, gender, age, avatar and phone. `parse`
 * builds it from a JSON object string. Being Serializable, a bean can be put into an Intent extra
 * whole.
 */
package com.zaldeto.karst.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonProfileBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String nickname;
    private String hometown;
    private String gender;
    /**
     * Age is a string, not a number; nothing here converts it.
     */
    private String age;
    private String avatar;
    private String phone;

    public String getNickname() {
        return nickname;
    }

    public String getHometown() {
        return hometown;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 解析个人资料，缺少的字段为空字符串，解析失败返回null
     */
    public static PersonProfileBean parse(String result) {
        try {
            // Text that is not a JSON object throws here, and parse then returns null.
            JSONObject jsonObject = new JSONObject(result);
            PersonProfileBean bean = new PersonProfileBean();
            bean.nickname = jsonObject.optString("nickname");
            bean.hometown = jsonObject.optString("hometown");
            bean.gender = jsonObject.optString("gender");
            bean.age = jsonObject.optString("age");
            bean.avatar = jsonObject.optString("avatar");
            bean.phone = jsonObject.optString("phone");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
