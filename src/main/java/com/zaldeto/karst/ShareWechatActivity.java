/*
 * Shows a panel that shares one wish, passed in the starting intent under "bean", to the WeChat
 * friend, Moments or Favorites platform through ShareSDK, or closes on the cancel item. A click
 * builds web page share parameters from the bean, picks the platform by view id and registers this
 * activity as that platform's listener. The SDK's complete, error and cancel callbacks each pack
 * their outcome into a Message and send it to a handler, which turns it into a long Toast. The SDK
 * is set up in onCreate before the items get their listener, so no share can start before setup.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zaldeto.karst.bean.WishWallBean;

import java.util.HashMap;

public class ShareWechatActivity extends Activity implements
		PlatformActionListener {

	/**
	 * Read once in onCreate from the intent and used by every share click; each click builds fresh
	 * share parameters from it.
	 */
	private WishWallBean wishWallBean;
	
	private LinearLayout window_share_wechat;

	private LinearLayout window_share_wechatmoments;

	private LinearLayout window_share_wechatfavorite;

	private RelativeLayout window_share_clone;

	// 自定义的快捷分享面板包含的平台分享菜单项的点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Platform.ShareParams sp = getShareParams(wishWallBean);
			switch (v.getId()) {
			case R.id.window_share_wechat:// 微信好友
				Platform wechat = ShareSDK.getPlatform("Wechat");
				// Registering the activity before share is called routes this share's outcome to
				// onComplete, onError or onCancel below.
				wechat.setPlatformActionListener(ShareWechatActivity.this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(sp);
				break;
			case R.id.window_share_wechatmoments:// 微信朋友圈
				Platform wechatMoments = ShareSDK.getPlatform("WechatMoments");
				wechatMoments.setPlatformActionListener(ShareWechatActivity.this); // 设置分享事件回调
				wechatMoments.share(sp);
				break;
			case R.id.window_share_wechatfavorite:// 微信收藏
				Platform wechatFavorite = ShareSDK.getPlatform("WechatFavorite");
				wechatFavorite.setPlatformActionListener(ShareWechatActivity.this); // 设置分享事件回调
				wechatFavorite.share(sp);
				break;
			case R.id.window_share_clone:// 取消
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		wishWallBean = (WishWallBean) getIntent().getSerializableExtra("bean");
		ShareSDK.initSDK(this);
		// Both SDK timeouts are set to the same 20000 value right after initSDK.
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		HashMap<String,Object> wechatMap = new HashMap<String, Object>();
		// The same map goes to Wechat and WechatMoments only; WechatFavorite gets no such setting
		// here.
		wechatMap.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo("Wechat", wechatMap);
		ShareSDK.setPlatformDevInfo("WechatMoments", wechatMap);
		initControl();
	}

	private void initControl() {
		window_share_wechat = (LinearLayout) findViewById(R.id.window_share_wechat);
		window_share_wechatmoments = (LinearLayout) findViewById(R.id.window_share_wechatmoments);
		window_share_wechatfavorite = (LinearLayout) findViewById(R.id.window_share_wechatfavorite);
		window_share_clone = (RelativeLayout) findViewById(R.id.window_share_clone);

		window_share_wechat.setOnClickListener(clickListener);
		window_share_wechatmoments.setOnClickListener(clickListener);
		window_share_wechatfavorite.setOnClickListener(clickListener);
		window_share_clone.setOnClickListener(clickListener);
	}

	/**
	 * 设置分享参数
	 */
	private Platform.ShareParams getShareParams(WishWallBean bean) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(bean.getUsername() + "的愿望:" + bean.getContent());
		sp.setImageUrl(bean.getPicUrl());
		// The shared link is the wish page built from the bean id, so an id of 42 gives a path
		// ending in wishes/42.html.
		sp.setUrl("http://api.service.example/app/wishes/" + bean.get_id() + ".html");
		return sp;
	}

	// 回调方法和handler

	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		// arg1 codes the outcome for the handler as 1 complete, 2 error, 3 cancel; arg2 carries
		// the action, and obj carries the platform, or the Throwable in onError.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to that thread's looper and the Toast is shown there whatever thread sent the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int id = msg.arg1;
			int action = msg.arg2;
			Object des = msg.obj;
			// The action name is the base text, so a completed share gives the platform name
			// followed by "completed at ACTION_SHARE"; the error case replaces it with a string
			// resource.
			String text = actionToString(action);

			switch (id) {
			case 1: {
				Platform plat = (Platform) des;
				text = plat.getName() + " completed at " + text;
			}
				break;
			case 2: {
				// Exceptions are matched by simple class name, so no SDK exception class needs
				// importing; both WeChat client cases show the same unavailable text and any other
				// error shows the share failed text.
				if ("WechatClientNotExistException"
						.equals(des.getClass().getSimpleName())) {
					text = getString(R.string.wechat_client_inavailable);
				} else if ("WechatTimelineNotSupportedException".equals(des
						.getClass().getSimpleName())) {
					text = getString(R.string.wechat_client_inavailable);
				} else {
					text = getString(R.string.share_failed);
				}
			}
				break;
			case 3: {
				Platform plat = (Platform) des;
				text = plat.getName() + " canceled at " + text;
			}
				break;
			}
			
			// 直接提示
			Toast.makeText(ShareWechatActivity.this, text, Toast.LENGTH_LONG).show();

			super.handleMessage(msg);
		}
	};

	/** 将action转换为String */
	public static String actionToString(int action) {
		// Maps the Platform action constants to their names, with UNKNOWN for any other value.
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		default: {
			return "UNKNOWN";
		}
		}
	}

}
