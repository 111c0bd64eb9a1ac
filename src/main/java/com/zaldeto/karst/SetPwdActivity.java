/*
 * Second registration step: the user sets a password for the phone number passed in the "phone"
 * extra, and the account is then registered and logged in. The confirm click checks the two inputs
 * and starts RegisterAsyncTask. On success that task starts LoginAsyncTask with the same phone and
 * password. Login stores the token in JCApplication and in the "user" preferences and asks
 * mHandler to set the push alias to the user id. After login the activity ends with result code 1
 * and also closes the screen referenced by LoginActivity.instance.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SetPwdActivity extends Activity {

	private RelativeLayout backLayout;
	private ImageView btn_ctg;
	private TextView spinner_nav;
	private EditText register_pwd, register_pwd_again;
	private Button register_confirm;
	private LoadingDialog dialog;
	private InputMethodManager imm;
	/**
	 * Sent as "phone" when registering and again as "username" when logging in.
	 */
	private String phone;
	private JCApplication jcApplication;
	private String errormsg = "注册失败";
	private int resultCodeLogin = 1;
	/**
	 * Kept when the confirm button is tapped, so the login that follows registration can reuse the
	 * same password.
	 */
	private String password;
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Name of the preferences file; the constants after it are the keys written there on login.
	 */
	private static final String PREFERENCE_KEY_USER = "user";
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_USERID = "userId";
	private static final String PREFERENCE_KEY_HEAD = "headImg";
	private static final String PREFERENCE_KEY_TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpwd);
		jcApplication = (JCApplication) getApplication();
		phone = getIntent().getStringExtra("phone");
		initControl();
	}

	private void initControl() {
		imm = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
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

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SetPwdActivity.this.finish();
			SetPwdActivity.this
					.overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pwd = register_pwd.getText().toString();
			String againPwd = register_pwd_again.getText().toString();
			// Checks run in order and only the first failure shows a toast: empty first field,
			// empty second field, length, then match.
			if (!InfoCheckUtil.isNotNull(pwd)) {
				Toast.makeText(SetPwdActivity.this, "密码不能为空!", Toast.LENGTH_LONG)
						.show();
			} else if (!InfoCheckUtil.isNotNull(againPwd)) {
				Toast.makeText(SetPwdActivity.this, "请再次输入密码!",
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject param = new JSONObject();
					param.put("phone", phone);
					// Both limits are inclusive: "abc12" (5 characters) gets the length message
					// even when both fields match.
					if (pwd.length() >= 6 && pwd.length() <= 18) {
						if (pwd.equals(againPwd)) {
							password = pwd;
							param.put("password", pwd);
							new RegisterAsyncTask().execute(param);
						} else {
							Toast.makeText(SetPwdActivity.this, "两次输入的密码不一致!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SetPwdActivity.this, "密码位数为6-18位!",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, outside any child view that consumes it, hides
		// the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	class RegisterAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(SetPwdActivity.this, "正在注册");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result = HttpUtils.postByHttpClient(SetPwdActivity.this,
					"https://api.scenic-guide.example/app/tourists", params[0],
					null);
			System.out.println("regist: " + result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 means the account was created; otherwise the server's "msg"
					// replaces the default text.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						return true;
					} else {
						errormsg = jsonObject.getString("msg");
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
				Toast.makeText(SetPwdActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				// Login starts on the UI thread only after registration succeeded, and it reuses
				// the dialog field for its own dialog.
				try {
					JSONObject param = new JSONObject();
					param.put("username", phone);
					param.put("password", password);
					new LoginAsyncTask().execute(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(SetPwdActivity.this, errormsg, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	class LoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(SetPwdActivity.this, "正在登录");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result = HttpUtils.postByHttpClient(SetPwdActivity.this,
					"https://api.scenic-guide.example/app/auth/token", params[0],
					null);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// optString returns an empty string when "avatar" or "userId" is absent,
						// so the saved values are never null.
						String avatar = jsonObject.optString("avatar");
						String userId = jsonObject.optString("userId");
						if (data != null || data == "") {
							jcApplication.setToken(data);
							jcApplication.setPlatform("velverio");
							// mHandler was created on the main thread, so the alias call runs
							// there even though this message is sent from the background thread.
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_SET_ALIAS, userId));
							SharedPreferences preferences = SetPwdActivity.this
									.getSharedPreferences(PREFERENCE_KEY_USER,
											MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(PREFERENCE_KEY_TOKEN, data);
							editor.putString(PREFERENCE_KEY_HEAD, avatar);
							editor.putString(PREFERENCE_KEY_USERID, userId);
							editor.putString(PREFERENCE_KEY_TYPE, "velverio");
							// commit writes synchronously, which is acceptable here because this
							// runs on the background thread.
							editor.commit();
							return true;
						}
					} else {
						errormsg = jsonObject.getString("msg");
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
				Toast.makeText(SetPwdActivity.this, "登录成功!", Toast.LENGTH_LONG)
						.show();
				// Closing the login screen as well returns the user past both screens to the one
				// that started them.
				LoginActivity.instance.finish();
				// The result is set before finish so that the caller receives resultCodeLogin (1).
				SetPwdActivity.this.setResult(resultCodeLogin);
				SetPwdActivity.this.finish();
				SetPwdActivity.this.overridePendingTransition(0,
						R.anim.push_down_out);
			} else {
				Toast.makeText(SetPwdActivity.this, errormsg, Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// The message object carries the user id, which becomes the push alias; no tags
				// are set.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 only logs the alias; for code 6002, and only while connected, the same alias
			// is retried after 30 seconds (1000 * 30 ms). Any other code is ignored.
			switch (code) {
			case 0:
				System.out.println("alias:" + alias);
				break;
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 30);
				}
				break;
			}
		}

	};
}
