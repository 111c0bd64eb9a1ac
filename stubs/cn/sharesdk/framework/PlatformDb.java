// Stand-in for ShareSDK's stored session of one platform (see ShareSDK.java).
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String token;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
