/*
 * Lets a user set a new password in one of two modes chosen by the "type" intent extra: "update",
 * which sends the old password with the new one, or "forget", which sends the phone number and
 * verification code handed over by the calling screen. The submit button checks the two entries on
 * the UI thread, builds a JSON body whose keys depend on the mode, and starts PostPwdAsyncTask,
 * which posts it to a mode-specific endpoint. On a reply with status 0 the login token is cleared
 * both in the application object and in the "user" preferences, so the user has to log in again.
 * In "update" mode the login screen is then opened.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.InfoCheckUtil;
import com.zaldeto.karst.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class LoginModifyPwdResetActivity extends Activity {
	private static final String PREFERENCE_KEY_USER = "user";
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private JCApplication jcApplication;
	private ImageView top_back;
	private RelativeLayout backLayout;
	private TextView top_title;
	private EditText modify_newpwd_edit;
	private EditText modify_newpwd_again_edit;
	private Button login_sign;
	
	/**
	 * Filled from intent extras in onCreate; only the values for the current type are set, and the
	 * others stay null.
	 */
	private String oldPassword;
	private String phone;
	private String code;
	private String type;
	/**
	 * Replaced by the server's "msg" whenever a reply has a non-zero status, then shown by
	 * onPostExecute on failure. It is never reset, so a message from an earlier failed attempt is
	 * shown again if a later reply is null or cannot be parsed.
	 */
	private String errormsg = "修改失败!";
	private LoadingDialog dialog;
	private InputMethodManager imm;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ctg:
			case R.id.back_layout:
				LoginModifyPwdResetActivity.this.finish();
				LoginModifyPwdResetActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.login_sign:
				// The checks run in order, and the first one that fails returns with a toast. The
				// length test reads only newPwd, which is enough because the two entries are
				// already known to be equal: "abc12" typed twice passes the first three checks and
				// fails here with 5 characters.
				String newPwd = modify_newpwd_edit.getText().toString();
				String newPwdAgain = modify_newpwd_again_edit.getText().toString();
				
				if(!InfoCheckUtil.isNotNull(newPwd)){
					Toast.makeText(LoginModifyPwdResetActivity.this, "请输入新密码!", Toast.LENGTH_LONG).show();
					return;
				}
				if(!InfoCheckUtil.isNotNull(newPwdAgain)){
					Toast.makeText(LoginModifyPwdResetActivity.this, "请再次输入新密码!", Toast.LENGTH_LONG).show();
					return;
				}
				if(!newPwd.equals(newPwdAgain)){
					Toast.makeText(LoginModifyPwdResetActivity.this, "两次输入的密码不一样!", Toast.LENGTH_LONG).show();
					return;
				}
				if(newPwd.length() < 6 || newPwd.length() > 18){
					Toast.makeText(LoginModifyPwdResetActivity.this, "密码位数为6-18位!", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject params = new JSONObject();
					// The keys sent differ by mode, and "type" is always added. A type other than
					// "update" or "forget" sends only "type", and doInBackground then posts
					// nothing.
					if(type.equals("update")){
						params.put("oldPassword", oldPassword);
						params.put("password", newPwd);
					}else if(type.equals("forget")){
						params.put("phone", phone);
						params.put("verificationCode", code);
						params.put("newPassword", newPwd);
					}
					params.put("type", type);
					new PostPwdAsyncTask().execute(params);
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
		setContentView(R.layout.activity_login_modify_pwd_reset);
		jcApplication = (JCApplication) getApplication();
		
		initControl();
		// type has to be set before any click, because onClick and the task both call equals on
		// it.
		type = getIntent().getStringExtra("type");
		if(type.equals("update")){
			oldPassword = getIntent().getStringExtra("oldPassword");
		}else if(type.equals("forget")){
			phone = getIntent().getStringExtra("phone");
			code = getIntent().getStringExtra("code");
		}
	}
	private void initControl() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		top_back = (ImageView) findViewById(R.id.btn_ctg);
		top_back.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.spinner_nav);
		top_title.setText(R.string.person_info_pwd);
		
		modify_newpwd_edit = (EditText) findViewById(R.id.modify_newpwd_edit);
		modify_newpwd_again_edit = (EditText) findViewById(R.id.modify_newpwd_again_edit);
		login_sign = (Button) findViewById(R.id.login_sign);
		login_sign.setOnClickListener(clickListener);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes with the slide-out animation and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches that no view consumed, so tapping an empty area
		// hides the soft keyboard.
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
	class PostPwdAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so that onPostExecute can dismiss it.
			dialog = new LoadingDialog(LoginModifyPwdResetActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String url = "";
			String result = null;
			// "update" posts with the current login token, because the user is signed in. "forget"
			// posts without a token.
			if(type.equals("update")){
				url = "https://api.scenic-tour.example/app/tourists/updatePwd";
				result = HttpUtils.postByHttpClient(LoginModifyPwdResetActivity.this,url, params[0], jcApplication.getToken());
			}else if(type.equals("forget")){
				url = "https://api.scenic-tour.example/app/tourists/password-recovery";
				result = HttpUtils.postByHttpClient(LoginModifyPwdResetActivity.this,url, params[0], null);
			}
			System.out.println("修改资料：" + result);
			// Success needs a non-null reply that parses and has status 0. A null reply, malformed
			// JSON or a missing key all end in false.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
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
				Toast.makeText(LoginModifyPwdResetActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
				// Clears the token in memory and in storage, so the next launch does not start
				// logged in.
				jcApplication.setToken(null);
				SharedPreferences preferences = getSharedPreferences(PREFERENCE_KEY_USER, LoginModifyPwdResetActivity.MODE_PRIVATE);  
				SharedPreferences.Editor editor = preferences.edit();//获取编辑器  
				editor.putString(PREFERENCE_KEY_TOKEN, null);//清除登录令牌
				editor.commit();
				LoginModifyPwdResetActivity.this.finish();
				
				// This screen finishes in both modes, and only "update" goes on to the login
				// screen.
				if(type.equals("update")){
					Intent intentLog = new Intent();
			  		intentLog.setClass(LoginModifyPwdResetActivity.this, LoginActivity.class);
					startActivity(intentLog);
				}
			} else {
				Toast.makeText(LoginModifyPwdResetActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
