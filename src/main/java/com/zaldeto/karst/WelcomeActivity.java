/*
 * Splash screen that restores the saved login token and platform type into the application object,
 * then after three seconds opens either the guide or the home screen. The choice rests on an
 * isFirst flag in a separate preferences file, which defaults to true, so the guide appears until
 * false is stored there. JPush statistics are told of each resume and pause, and the back key is
 * swallowed.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.zaldeto.karst.application.JCApplication;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	private static final String PREFERENCE_KEY_USER = "user";
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_TYPE = "type";
	private JCApplication jcApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		jcApplication = (JCApplication) getApplication();
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_KEY_USER, MODE_PRIVATE);
		String token = sharedPreferences.getString(PREFERENCE_KEY_TOKEN, null);
		String type = sharedPreferences.getString(PREFERENCE_KEY_TYPE, null);
		// Either value may be null when nothing was saved; they are copied at once so later
		// screens can read them from the application.
		jcApplication.setToken(token);
		jcApplication.setPlatform(type);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences firstPreferences = getSharedPreferences("JCNETWORKISFIRET", MODE_PRIVATE);
				boolean isfirst = firstPreferences.getBoolean("isFirst", true);
				Intent intent = new Intent();
				if (isfirst) {
					intent.setClass(WelcomeActivity.this, GuideActivity.class);
				} else {
					intent.setClass(WelcomeActivity.this, HomeActivity.class);
					intent.putExtra("push", "main");
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}}, 3000);
	}

	/**
	 * 极光账号统计成功打开
	 */
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	/**
	 * 极光账号统计暂停
	 */
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes back, so the user cannot leave the splash while the delayed
			// runnable is pending.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
