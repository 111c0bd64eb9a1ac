/*
 * A system message with id, subject, content and time, built from a JSON array text by `parse`.
 * `selected` is never parsed: every new entity starts unselected and only the inbox UI changes it.
 */
package com.zaldeto.karst.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息；selected 只是信箱编辑时的选中状态
 */
public class MessageEntity {
    private String _id;
    private String subject;
    private String content;
    private String createdAt;
    private boolean selected;

    public String get_id() {
        return _id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //jsonarray：_id subject content createdAt
    public static List<MessageEntity> parse(String result) {
        List<MessageEntity> list = new ArrayList<MessageEntity>();
        try {
            // Invalid JSON text yields an empty list. An element that is not an object stops the
            // loop but keeps the entries already added, so parse never returns null.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MessageEntity entity = new MessageEntity();
                // optString gives an empty string for a missing key, so no field stays null.
                entity._id = jsonObject.optString("_id");
                entity.subject = jsonObject.optString("subject");
                entity.content = jsonObject.optString("content");
                entity.createdAt = jsonObject.optString("createdAt");
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
