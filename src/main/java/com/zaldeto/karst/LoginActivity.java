/*
 * Handles phone-number/password login and WeChat login through ShareSDK, then stores the session
 * the server returns. Password login checks input on the UI thread and posts a JSON body from
 * LoginAsyncTask. On status 0 it sets token and platform on JCApplication, saves token, avatar,
 * userId and type in the "user" preferences, and asks mHandler to register the userId as a JPush
 * alias. WeChat login first authorizes through the platform, or reuses an already valid session.
 * handleMessage then posts open_id and wx_token from WXLoginAsyncTask, and a status of 2 opens a
 * phone-binding screen. The back button, the back key and a successful login all set result code 1
 * before finishing.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ExampleUtil;
import com.zaldeto.karst.util.InfoCheckUtil;
import com.zaldeto.karst.widget.LoadingDialog;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录页面
 *
 */
public class LoginActivity extends Activity implements PlatformActionListener, Handler.Callback{
	private static final String PREFERENCE_KEY_HEAD = "headImg";
	private static final String PREFERENCE_KEY_USERID = "userId";
	private static final String PREFERENCE_KEY_TYPE = "type";
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_USER = "user";
	private LinearLayout backLayout;//返回按钮
	private RelativeLayout login_btn_layout;//登录按钮
	private RelativeLayout login_wechat_layout;//微信登录
	private TextView login_cb_register;//注册
	private TextView login_forget_pwd;//忘记密码
	private EditText login_account;
	private EditText login_pwd;
	/**
	 * Codes for handleMessage, which UIHandler calls back on the UI thread; MSG_SET_ALIAS goes to
	 * mHandler instead.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private InputMethodManager imm;
	private LoadingDialog dialog;
	/**
	 * Shown when a login fails. It is overwritten by the server's "msg" on a non-zero status and
	 * never reset, so it keeps the last server message across attempts.
	 */
	private String errormsg="登录失败!";
	private static JCApplication application;
	/**
	 * The same code, 1, is set on the back button, the back key and a successful login.
	 */
	private int resultCodeLogin=1;
	/**
	 * Points to the most recently created instance; assigned in onCreate.
	 */
	public static LoginActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Initialised here and stopped in onDestroy, so the SDK's lifetime follows this activity.
		ShareSDK.initSDK(this);
		instance=this;
		application = (JCApplication) getApplication();
		initControl();
	}
    /**
     * @Description:  初始化控件
     */
	private void initControl() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backLayout=(LinearLayout) findViewById(R.id.btn_ctg);
		backLayout.setOnClickListener(clickListener);
		login_account=(EditText) findViewById(R.id.login_account);
		login_pwd=(EditText) findViewById(R.id.login_pwd);
		login_cb_register=(TextView) findViewById(R.id.login_cb_register);
		login_cb_register.setOnClickListener(clickListener);
		login_forget_pwd=(TextView) findViewById(R.id.login_forget_pwd);
		login_forget_pwd.setOnClickListener(clickListener);
		login_btn_layout=(RelativeLayout) findViewById(R.id.login_btn_layout);
		login_btn_layout.setOnClickListener(clickListener);
		login_wechat_layout=(RelativeLayout) findViewById(R.id.login_wechat_layout);
		login_wechat_layout.setOnClickListener(clickListener);
	}
	/**
	 * @Description: 点击事件
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ctg:
				setResult(resultCodeLogin);
				LoginActivity.this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
				break;
			case R.id.login_btn_layout:
				String username=login_account.getText().toString();
				String password=login_pwd.getText().toString();
				// Checks run in this order: empty username, empty password, phone format, password
				// length. The first failure shows a toast and stops, so an 8-character password
				// with a non-phone username reports only the format error.
				if (!InfoCheckUtil.isNotNull(username)) {
					Toast.makeText(LoginActivity.this, "用户名不能为空!", Toast.LENGTH_LONG).show();
					break;
				}
				if (!InfoCheckUtil.isNotNull(password)) {
					Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
					break;
				}
				try {
					JSONObject param=new JSONObject();
					//判断用户名是否为手机号
					if (InfoCheckUtil.checkPhone(username)) {
						param.put("username", username);
					}else {
						Toast.makeText(LoginActivity.this, "输入格式不正确!", Toast.LENGTH_LONG).show();
						break;
					}
					// Bounds are inclusive: lengths 6 and 18 pass, while 5 and 19 show the toast.
					if (password.length()>=6&&password.length()<=18) {
						param.put("password", password);
						// The request starts only after both fields pass, with the body
						// {"username": ..., "password": ...}.
						new LoginAsyncTask().execute(param);
					}else {
						Toast.makeText(LoginActivity.this, "密码位数为6-18位!", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//注册
			case R.id.login_cb_register:
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("type", "register");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.login_forget_pwd:
				Intent i_forget=new Intent();
				i_forget.setClass(LoginActivity.this, RegisterActivity.class);
				i_forget.putExtra("type", "forget");
				startActivity(i_forget);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			//微信登录
			case R.id.login_wechat_layout:
				authorize(new Wechat(LoginActivity.this));
				break;
			default:
				break;
			}
			
		}
	};
	
	 /** 授权 */
    private void authorize(Platform plat) {
		// If ShareSDK already holds a valid session with a user id, authorization is skipped and
		// login goes straight ahead. Otherwise showUser starts authorization, and its outcome
		// arrives in onComplete, onCancel or onError.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), plat, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
    
    /**
     * Only the Platform travels in the message; the server request is built later on the UI thread
     * in handleMessage, from the platform's stored user id and token.
     */
    private void login(String plat, Platform platform, HashMap<String, Object> res){
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only user-info actions go on to login; other actions are ignored here, while onError
		// prints the stack trace for any action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform, res);
		}			
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}
	
	/**
	 * Runs on the UI thread and shows a toast for each code; it always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(this, "用户信息已存在，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_LOGIN: {
				Platform platform = (Platform) msg.obj;
				String text = getString(R.string.logining, platform.getName());
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				// Kept in fields so WXLoginAsyncTask can forward them to the phone-binding screen
				// when the server answers with status 2.
				openid=platform.getDb().getUserId();
				wx_token=platform.getDb().getToken();
				try {
					JSONObject param=new JSONObject();
					param.put("open_id", platform.getDb().getUserId());
					param.put("wx_token", platform.getDb().getToken());
					new WXLoginAsyncTask().execute(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_COMPLETE: {
					Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		return false;
	}
	/***
	 *  登录
	 */
	class LoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// dialog is shared by both tasks; each run replaces the reference, and onPostExecute
			// dismisses the one created most recently.
			dialog = new LoadingDialog(LoginActivity.this, "正在登录");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// params[0] is the JSON built in the click handler. A null reply returns false and
			// leaves errormsg unchanged.
			String loginResulte=HttpUtils.postByHttpClient(LoginActivity.this, "https://api.scenic.example/app/auth/token", params[0], null);
			if (loginResulte!=null) {
				JSONObject jsonObject;
				try {
					jsonObject=new JSONObject(loginResulte);
					// Status 0 means success, and "data" holds the token. avatar and userId use
					// optString, which yields "" when the key is absent.
					int code=jsonObject.getInt("status");
					if (code==0) {
						String token=jsonObject.getString("data");
						String headImg=jsonObject.optString("avatar");
						String userId=jsonObject.optString("userId");
						if (token!=null||token=="") {
							application.setToken(token);
							application.setPlatform("velverio");
							// The alias registration is posted to mHandler, which was created with
							// the activity on the UI thread, so the JPush call runs there and not
							// on this worker thread.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,  userId));
							//保存到本地
							SharedPreferences sharedPreferences=getSharedPreferences(PREFERENCE_KEY_USER, LoginActivity.this.MODE_PRIVATE);
							// commit writes synchronously, which here blocks only the worker
							// thread.
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putString(PREFERENCE_KEY_TOKEN, token);
							editor.putString(PREFERENCE_KEY_HEAD, headImg);
							editor.putString(PREFERENCE_KEY_USERID, userId);
							editor.putString(PREFERENCE_KEY_TYPE, "velverio");
							editor.commit();
							return true;
						}
					}else {
						// If "msg" is missing, getString throws and the catch keeps the previous
						// errormsg.
						errormsg=jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground; a true result closes the screen with
			// result code 1.
			dialog.dismiss();
			if (result) {
				Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
				setResult(resultCodeLogin);
				LoginActivity.this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}else {
				Toast.makeText(LoginActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * wx_code is written in doInBackground and read in onPostExecute. It keeps its old value when
	 * the reply is null or fails to parse before "status" is read.
	 */
	private int wx_code;
	private String openid;
	private String wx_token; 
	class WXLoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LoginActivity.this, "正在登录");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Same flow as password login, but with the WeChat endpoint and an open_id/wx_token
			// body, and with the platform recorded as "wechat".
			String loginResulte=HttpUtils.postByHttpClient(LoginActivity.this, "https://api.scenic.example/app/auth/token/wechat", params[0], null);
			if (loginResulte!=null) {
				JSONObject jsonObject;
				try {
					jsonObject=new JSONObject(loginResulte);
					// Stored in a field so onPostExecute can tell status 2 apart from other
					// failures.
					wx_code=jsonObject.getInt("status");
					if (wx_code==0) {
						String token=jsonObject.getString("data");
						String headImg=jsonObject.optString("avatar");
						String userId=jsonObject.optString("userId");
						if (token!=null||token=="") {
							application.setToken(token);
							application.setPlatform("wechat");
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,  userId));
							//保存到本地
							SharedPreferences sharedPreferences=getSharedPreferences(PREFERENCE_KEY_USER, LoginActivity.this.MODE_PRIVATE);
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putString(PREFERENCE_KEY_TOKEN, token);
							editor.putString(PREFERENCE_KEY_HEAD, headImg);
							editor.putString(PREFERENCE_KEY_USERID, userId);
							// The saved type is the in-memory platform, "wechat".
							editor.putString(PREFERENCE_KEY_TYPE, "wechat");
							editor.commit();
							return true;
						}
					}else {
						errormsg=jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
				setResult(resultCodeLogin);
				LoginActivity.this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}else if (wx_code==2) {
				// 微信账号尚未绑定手机号
				Intent loginWe=new Intent();
				// The login screen stays open underneath the binding screen, and no result code is
				// set on this path.
				loginWe.setClass(LoginActivity.this, LoginWechatPhoneActivity.class);
				loginWe.putExtra("openid", openid);
				loginWe.putExtra("wx_token", wx_token);
				startActivity(loginWe);
			} else {
				Toast.makeText(LoginActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK();
		super.onDestroy();
	}
	//点击回退事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result and finishes, then still passes the key event on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(resultCodeLogin);
			LoginActivity.this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	 //点击空白的区域隐藏软键盘
		@Override
		public boolean onTouchEvent(MotionEvent event) {
		    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		        // Activity.onTouchEvent receives only touches no view consumed, so tapping empty
		        // space hides the keyboard of whichever view has focus.
		        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		        break;

		}
		return super.onTouchEvent(event);
		}
	   /**
	    * Message code for alias registration on mHandler, separate from the UIHandler codes above.
	    */
	   private static final int MSG_SET_ALIAS = 1001;
	   private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            // Code 0 prints the alias. Code 6002 retries after 1000 * 30 = 30000 ms, but only
	            // while ExampleUtil reports a connection. Any other code is dropped.
	            switch (code) {
	            case 0:
	                System.out.println("alias:"+alias);
	                break;
	            case 6002:
	                // 延迟 30 秒来调用 Handler 设置别名
	                if(ExampleUtil.isConnected(getApplicationContext())){
	                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 30);
	                }
	                break;
	            }
	        }
	    };
		/**
		 * Bound to the thread that builds the activity, so alias registrations sent from worker
		 * threads run on the UI thread.
		 */
		private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case MSG_SET_ALIAS:
	            	//注册id
	            	JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,mAliasCallback);
	            	break;
	            default:
	            	break;
	            }
	        }
	    };
}
