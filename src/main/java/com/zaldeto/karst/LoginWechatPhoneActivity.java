/*
 * Binds a phone number to a WeChat sign-in; the screen is opened with "openid" and "wx_token"
 * extras. CodeAsyncTask requests an SMS code for the phone number entered. The next button,
 * enabled only while the code field has text, starts VerificaCodeAsyncTask, and when the code
 * checks out that task starts WXLoginAsyncTask, which trades the WeChat identity plus phone and
 * code for a login token. A successful login stores the token, avatar and user id in the "user"
 * preferences, registers the user id as the push alias through mHandler, and closes this screen
 * and the login screen. If that last step fails, LoginWechatSetPwdActivity opens with the same
 * identity, phone and code. The click handler and all three tasks share the fields phone, code,
 * errormsg and dialog.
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
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 微信登录绑定手机号
 */
public class LoginWechatPhoneActivity extends Activity {
	private static final String PREFERENCE_KEY_USER = "user";
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_HEAD = "headImg";
	private static final String PREFERENCE_KEY_TYPE = "type";
	private static final String PREFERENCE_KEY_USERID = "userId";
	private JCApplication application;
	private InputMethodManager imm;//隐藏软键盘
	private ImageView btn_ctg;
	private RelativeLayout backLayout;
	private TextView spinner_nav;
	private EditText register_code_phone;//手机号
	private EditText register_code_ver;//验证码
	private Button register_next;
	private Button register_verification_code;
	
	/**
	 * Captured when a button is clicked and reused by VerificaCodeAsyncTask's success path to
	 * build the login request, so they hold the values that were just verified.
	 */
	private String phone;
	private String code;
	/**
	 * The code's purpose sent to the server: binding a phone to the WeChat login.
	 */
	private String type = "bind";
	private String openid;
	private String wx_token;
	/**
	 * Holds the status of the last login reply and is written in WXLoginAsyncTask.doInBackground.
	 */
	private int wx_code;
	
	/**
	 * All three tasks share this default text. Each one overwrites it with the server's "msg" on a
	 * non-zero status, so a message left by one task is shown by another whose reply is null or
	 * cannot be parsed.
	 */
	private String errormsg = "获取失败!";
	private LoadingDialog dialog;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ctg:
			case R.id.back_layout:
				LoginWechatPhoneActivity.this.finish();//结束
				LoginWechatPhoneActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.register_verification_code://获取验证码
				// The number has to be non-empty and pass checkPhone before a code is requested.
				// Either failure shows a short toast and sends nothing.
				phone = register_code_phone.getText().toString();
				if(InfoCheckUtil.isNotNull(phone)){
					if(InfoCheckUtil.checkPhone(phone)){
						JSONObject params = new JSONObject();
						try {
							params.put("phone", phone); 
							params.put("type", type);
							new CodeAsyncTask().execute(params);//获取验证码
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(LoginWechatPhoneActivity.this, "输入的手机号格式不正确!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(LoginWechatPhoneActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.register_next://下一步
				// Only the code is trimmed, and the phone is sent as typed. The button can only be
				// pressed once the code field has text.
				phone = register_code_phone.getText().toString();
				code = register_code_ver.getText().toString().trim();
				JSONObject params = new JSONObject();
				try {
					params.put("phone", phone); 
					params.put("code", code);
					params.put("type", type);
					new VerificaCodeAsyncTask().execute(params);//验证验证码
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Identify the WeChat account and are passed on unchanged, either to the login request or
		// to the set-password screen.
		openid = getIntent().getStringExtra("openid");
		wx_token = getIntent().getStringExtra("wx_token");
		application = (JCApplication) getApplication();
		
		initControl();
	}
	private void initControl() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		btn_ctg.setVisibility(View.VISIBLE);
		btn_ctg.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.register_phone);
		
		register_code_phone = (EditText) findViewById(R.id.register_code_phone);//手机号
		register_code_ver = (EditText) findViewById(R.id.register_code_ver);//验证码
		register_code_ver.addTextChangedListener(textChangedListener);
		register_verification_code = (Button) findViewById(R.id.register_verification_code);
		register_verification_code.setOnClickListener(clickListener);
		register_next = (Button) findViewById(R.id.register_next);
		// Starts disabled; textChangedListener turns it on once the code field has text.
		register_next.setEnabled(false);
		register_next.setOnClickListener(clickListener);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed hide the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes with the slide-out animation and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	LoginWechatPhoneActivity.this.finish();
        	LoginWechatPhoneActivity.this.overridePendingTransition(0, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
	//获取验证码
	class CodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LoginWechatPhoneActivity.this, "正在获取");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String url = "https://api.scenic-tour.example/app/tourists/verificationCode";
			// Sent without a token because the user is not signed in yet.
			String result = HttpUtils.postByHttpClient(LoginWechatPhoneActivity.this,url, params[0], null);
			System.out.println("result: "+result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						return true;
					}else{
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
				Toast.makeText(LoginWechatPhoneActivity.this, "请注意查收短信!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginWechatPhoneActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field's length rather than s. An emptied field greys the button out and
			// disables it, and one typed character enables it again.
			if (register_code_ver.length() > 0) {
				register_next.setBackgroundResource(R.drawable.register_btn_bg);
				register_next.setEnabled(true);
			} else {
				register_next.setBackgroundResource(R.drawable.login_btn_no_bg);
				register_next.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	class VerificaCodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LoginWechatPhoneActivity.this, "正在验证");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String url = "https://api.scenic-tour.example/app/tourists/verify";
			String result = HttpUtils.postByHttpClient(LoginWechatPhoneActivity.this,url, params[0], null);
			System.out.println("result: "+result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						return true;
					}else{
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
			// The login request is only built after the server accepts the code. The WeChat id
			// goes under the key "open_id".
			if (result) {
				try {
					JSONObject params = new JSONObject();
					params.put("open_id", openid);
					params.put("wx_token", wx_token); 
					params.put("phone", phone); 
					params.put("code", code);
					new WXLoginAsyncTask().execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginWechatPhoneActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	//微信登录
	class WXLoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LoginWechatPhoneActivity.this, "正在验证");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String url = "https://api.scenic-tour.example/app/auth/token/wechat";
			String result = HttpUtils.postByHttpClient(LoginWechatPhoneActivity.this,url, params[0], null);
			System.out.println("登录返回："+result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					wx_code = jsonObject.getInt("status");
					if (wx_code == 0) {//操作成功
						String data = jsonObject.getString("data");
						String avatar = jsonObject.optString("avatar");
						String userId = jsonObject.optString("userId");
						if(data != null || data == ""){
							// The token is kept in the application object for the running session
							// and also written to preferences below for later launches.
							application.setToken(data);
							application.setPlatform("wechat");
							// The alias is set through mHandler, which was created on the UI
							// thread, so the push call does not run on this background thread.
							// userId comes from optString and is an empty string when the reply
							// has no such key.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,userId));
							//保存登录信息
							SharedPreferences preferences = getSharedPreferences(PREFERENCE_KEY_USER, LoginWechatPhoneActivity.MODE_PRIVATE);  
							SharedPreferences.Editor editor = preferences.edit();//获取编辑器  
							editor.putString(PREFERENCE_KEY_TOKEN, data);//存入用户信息
							editor.putString(PREFERENCE_KEY_HEAD, avatar);
							editor.putString(PREFERENCE_KEY_USERID, userId);
							// Saved login type is the platform set above, "wechat".
							editor.putString(PREFERENCE_KEY_TYPE, "wechat");
							editor.commit();
							return true;
						}
					}else{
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
				Toast.makeText(LoginWechatPhoneActivity.this, "验证成功!", Toast.LENGTH_LONG).show();
				// Closes the login screen as well, so the user does not land back on it after
				// signing in.
				LoginActivity.instance.finish();
				LoginWechatPhoneActivity.this.finish();
				LoginWechatPhoneActivity.this.overridePendingTransition(0, R.anim.push_down_out);
			} else {
				// Every false result, including a null reply or a non-zero status, goes to the
				// set-password screen instead of showing errormsg. The phone number is read from
				// the input field again here.
				Intent intent = new Intent();
				intent.setClass(LoginWechatPhoneActivity.this, LoginWechatSetPwdActivity.class);//跳转到设置账户密码页面
				intent.putExtra("openid", openid);
				intent.putExtra("wx_token", wx_token);
				intent.putExtra("phone", register_code_phone.getText().toString());
				intent.putExtra("code", code);
				startActivity(intent);
				LoginWechatPhoneActivity.this.finish();
				LoginWechatPhoneActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Message id that mHandler routes to the alias call, used both for the first attempt and for
	 * retries.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Registers the user id as the push alias and passes no tags. The outcome arrives
				// in mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(),(String)msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				System.out.println("alias:" + alias);
				break;
			// Repeats the same alias after 30 000 ms, and only while a network connection exists.
			// A retry that fails the same way schedules another one, and every other non-zero code
			// is ignored.
			case 6002:
				//超时，有网络时30秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 30); 
				}
				break;
			default:
			}
		}
	};
}
