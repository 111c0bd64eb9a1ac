package com.zaldeto.karst.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客所在的群及其最新消息
 */
public class GroupBean {
	/** 群号 */
	private String code;
	private String name;
	private String content;
	private String latestMsgAt;
	/** 未读消息数 */
	private int number;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getLatestMsgAt() {
		return latestMsgAt;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * 解析群列表中的第一个群，解析失败返回null
	 */
	public static GroupBean parse(JSONArray groups) {
		try {
			JSONObject jsonObject = groups.getJSONObject(0);
			GroupBean bean = new GroupBean();
			bean.code = jsonObject.optString("code");
			bean.name = jsonObject.optString("name");
			bean.content = jsonObject.optString("content");
			bean.latestMsgAt = jsonObject.optString("latestMsgAt");
			bean.number = jsonObject.optInt("number");
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
