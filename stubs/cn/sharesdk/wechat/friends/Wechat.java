// Stand-in for ShareSDK's WeChat sign-in platform (see cn/sharesdk/framework/ShareSDK.java).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super("Wechat");
	}
}
