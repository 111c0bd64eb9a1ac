/*
 * Lets a user who arrived through WeChat sign-in set a password and finish registration. onCreate
 * reads the WeChat open id and token, plus a phone number and code, from the launching Intent. The
 * confirm button checks the two password fields, then WXLoginAsyncTask posts all five values as
 * JSON to the wechat token endpoint. On a zero status the task stores the returned token in the
 * application object and in the "user" preferences, and hands the user id to mHandler, which
 * registers it as the JPush alias through mAliasCallback. Success closes both this screen and the
 * login screen; failure shows an error message.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ExampleUtil;
import com.zaldeto.karst.util.InfoCheckUtil;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWechatSetPwdActivity extends Activity {
	/**
	 * Value of msg.what that mHandler treats as an alias request; mAliasCallback reuses it when it
	 * queues a retry.
	 */
	private static final int MSG_SET_ALIAS = 1001;// 设置标签
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_HEAD = "headImg";
	private static final String PREFERENCE_KEY_USERID = "userId";
	private static final String PREFERENCE_KEY_USER = "user";
	private static final String PREFERENCE_KEY_TYPE = "type";	

	private JCApplication jcApplication;

	private RelativeLayout backLayout;
	
	private EditText register_pwd;
	private EditText register_pwd_again;
	private Button register_confirm;

	private InputMethodManager imm;
	
	/**
	 * Holds the "status" field of the last server reply, where 0 is the only value treated as
	 * success.
	 */
	private int wx_code;
	/**
	 * Shown when the request returns nothing or the reply cannot be parsed; a non-zero status
	 * replaces it with the server's "msg" text.
	 */
	private String errormsg = "注册失败";
	
	private String openid;
	private String wx_token;
	private String phone;
	private String code;
	
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setpwd);

		jcApplication = (JCApplication) getApplication();
		
		// Any of these four extras may be null if the caller left it out; they go into the request
		// JSON as they stand.
		openid = getIntent().getStringExtra("openid");
		wx_token = getIntent().getStringExtra("wx_token");
		
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		
		initControl();
	}
	
	private TextView spinner_nav;
	private ImageView btn_ctg;
	private void initControl() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		btn_ctg.setVisibility(View.VISIBLE);
		btn_ctg.setOnClickListener(backClickListener);
		
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(backClickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.register_pwd);
		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_pwd_again = (EditText) findViewById(R.id.register_pwd_again);
		register_confirm = (Button) findViewById(R.id.register_confirm);
		register_confirm.setOnClickListener(clickListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only on ACTION_DOWN events that reach the activity itself, and
		// the event is still passed on to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-right exit animation used by
		// backClickListener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String pwd = register_pwd.getText().toString();
			String againPwd = register_pwd_again.getText().toString();
			// Checks run in order: empty, then length, then match. For example, "abc12" fails the
			// length test (5 < 6), and "abcdef" against "abcdeg" fails the match. Only equal
			// entries of 6 to 18 characters start the request.
			if (!InfoCheckUtil.isNotNull(pwd)) {
				Toast.makeText(LoginWechatSetPwdActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
			} else if (!InfoCheckUtil.isNotNull(againPwd)) {
				Toast.makeText(LoginWechatSetPwdActivity.this, "请再次输入密码!", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("open_id", openid);
					jsonObject.put("wx_token", wx_token);
					
					jsonObject.put("phone", phone);
					jsonObject.put("code", code);
					
					if(pwd.length() < 6 || pwd.length() > 18) {
						Toast.makeText(LoginWechatSetPwdActivity.this, "密码位数为6-18位!", Toast.LENGTH_LONG).show();
					} else {
						if (pwd.equals(againPwd)) {
							// The password is added only after both checks pass, so every request
							// that is sent carries it.
							jsonObject.put("password", pwd);
							new WXLoginAsyncTask().execute(jsonObject);
						} else {
							Toast.makeText(LoginWechatSetPwdActivity.this, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	class WXLoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss the same dialog.
			dialog = new LoadingDialog(LoginWechatSetPwdActivity.this,
					"正在注册");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Runs on the worker thread; a null result skips parsing and returns false with the
			// default errormsg.
			String result = HttpUtils.postByHttpClient(
					LoginWechatSetPwdActivity.this,
					"https://server.example/app/auth/token/wechat",
					params[0], null);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws if "status" is absent, which lands in the catch and ends in
					// the final return false.
					wx_code = jsonObject.getInt("status");
					if (wx_code == 0) {
						String data = jsonObject.getString("data");
						String avatar = jsonObject.optString("avatar");
						String userId = jsonObject.optString("userId");

						if (data == null) {
							return false;
						} else {
							jcApplication.setToken(data);
							jcApplication.setPlatform("wechat");
							// Posted through mHandler so the JPush call is made on the main thread
							// instead of this worker thread.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));
							SharedPreferences preferences = getSharedPreferences(PREFERENCE_KEY_USER, Activity.MODE_PRIVATE) ;
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(PREFERENCE_KEY_TOKEN, data);
							editor.putString(PREFERENCE_KEY_HEAD, avatar);
							editor.putString(PREFERENCE_KEY_USERID, userId);
							// The stored type is the platform set above, "wechat"; other screens
							// read this key to tell the login kind.
							editor.putString(PREFERENCE_KEY_TYPE, "wechat");//判断是哪种登陆方式
							// commit writes synchronously, which blocks only this background
							// thread.
							editor.commit();
							return true;						
						}	
					}else{
						errormsg=jsonObject.getString("msg");
						return false;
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
				Toast.makeText(LoginWechatSetPwdActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
				// LoginActivity.instance is a static reference to the login screen; closing it
				// along with this one takes the user past both screens on success.
				LoginActivity.instance.finish();
				finish();
				overridePendingTransition(0, R.anim.push_down_out);

			} else {
				Toast.makeText(LoginWechatSetPwdActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Created without an explicit Looper while the activity is built on the main thread, so its
	 * messages, including the delayed retries, are handled there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Tags are passed as null, so only the alias taken from msg.obj is set.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		};
	};
	

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				// On success the alias is only printed to standard output.
				logs = "alias:" + alias;
				System.out.println(logs);
				break;

			// For result code 6002 the same alias is queued again after 1000 * 30 = 30000 ms, but
			// only while ExampleUtil reports a connection. Other codes are ignored.
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 30);
				}
				break;
			default:
				break;
			}

		}
	};
}
