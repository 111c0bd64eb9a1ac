// Stand-in for JPush's notification style (see JPushInterface.java).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
