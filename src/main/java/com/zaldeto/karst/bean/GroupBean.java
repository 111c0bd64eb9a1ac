/*
 * Parses only the first group of a group-list array into code, name, latest message time and
 * content, and the count `number`. Missing text fields become empty strings.
 */
package com.zaldeto.karst.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的群：群号、群名、最新一条消息及其时间、未读条数
 */
public class GroupBean {
    private String code;
    private String name;
    private String latestMsgAt;
    private String content;
    private int number;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLatestMsgAt() {
        return latestMsgAt;
    }

    public String getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }

    /**
     * 解析群列表的第一个群，列表为空返回null
     */
    public static GroupBean parse(JSONArray array) {
        // Null for an empty array or when the first element is not an object, which makes parse
        // return null.
        JSONObject o = array.optJSONObject(0);
        if (o == null) {
            return null;
        }
        GroupBean bean = new GroupBean();
        bean.code = o.optString("code");
        bean.name = o.optString("name");
        bean.latestMsgAt = o.optString("latestMsgAt");
        bean.content = o.optString("content");
        // 0 when number is missing or not numeric.
        bean.number = o.optInt("number");
        return bean;
    }
}
