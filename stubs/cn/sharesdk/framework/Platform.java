// Stand-in for a ShareSDK platform (see ShareSDK.java): showUser signs in the user set by
// ShareSDK.setWechatUser and share succeeds with one; without one both report a missing WeChat client.
// Results reach the listener later, through the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 3;
	public static final int ACTION_FOLLOWING_USER = 4;
	public static final int ACTION_TIMELINE = 5;
	public static final int ACTION_USER_INFOR = 6;
	public static final int ACTION_SHARE = 7;

	public static final int SHARE_WEBPAGE = 4;

	/** Sessions by platform name, kept for the process like a stored login. */
	private static final HashMap<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	static synchronized void clearDbs() {
		DBS.clear();
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		synchronized (Platform.class) {
			PlatformDb db = DBS.get(name);
			if (db == null) {
				db = new PlatformDb();
				DBS.put(name, db);
			}
			return db;
		}
	}

	/** True once a sign-in on this platform has stored a session. */
	public boolean isValid() {
		return getDb().token != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No single-sign-on client here, so the setting changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final String userId = ShareSDK.wechatUserId;
		final String token = ShareSDK.wechatToken;
		deliver(ACTION_USER_INFOR, userId, new Runnable() {
			public void run() {
				PlatformDb db = getDb();
				db.userId = userId;
				db.token = token;
			}
		});
	}

	/**
	 * The params are ignored, unlike ShareSDK, which sends them; the result depends only on
	 * whether a WeChat user is set.
	 */
	public void share(ShareParams params) {
		deliver(ACTION_SHARE, ShareSDK.wechatUserId, null);
	}

	private void deliver(final int action, final String userId, final Runnable onSuccess) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (userId == null) {
					if (l != null) {
						l.onError(Platform.this, action, new WechatClientNotExistException());
					}
					return;
				}
				if (onSuccess != null) {
					onSuccess.run();
				}
				if (l != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", userId);
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What a share carries. */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String imageUrl;
		private String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/** Reported when no WeChat user (no WeChat client) is there. */
	static class WechatClientNotExistException extends Exception {
		WechatClientNotExistException() {
			super("WeChat client not available");
		}
	}
}
