// Stand-in for ShareSDK, the sign-in and share service: it signs nobody in on its own. A WeChat user
// exists only after a run calls setWechatUser; the platforms it hands out report through their listener.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	static String wechatUserId;
	static String wechatToken;

	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	/**
	 * The info is ignored here, unlike ShareSDK, which configures the platform with it.
	 */
	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}

	/** The WeChat platforms by name; null for any other name. */
	public static Platform getPlatform(String name) {
		if ("Wechat".equals(name) || "WechatMoments".equals(name) || "WechatFavorite".equals(name)) {
			return new Platform(name);
		}
		return null;
	}

	/**
	 * Sets the WeChat user (open id and access token) that sign-in and share find; a null userId
	 * leaves none, so they fail as when no WeChat client is there. Stored sessions are dropped.
	 */
	public static void setWechatUser(String userId, String token) {
		wechatUserId = userId;
		wechatToken = userId == null ? null : token;
		Platform.clearDbs();
	}
}
