/*
 * Sets a new password in one of two modes chosen by the "type" intent extra: "update" carries the
 * old password from ModifyPwdActivity, and "forget" carries a phone number and a verification
 * code. On submit both fields must be non-empty, equal and 6 to 18 characters long. The JSON body
 * is then built for the mode and posted in an AsyncTask to one of two endpoints, with the app
 * token sent only in update mode. On status 0 the token is cleared, the "user" preferences are
 * wiped and the screen finishes, opening LoginActivity in update mode; otherwise the server's msg,
 * or the default message, is shown.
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
 * 修改密码—重新设置
 */
public class ModifyPwdResetActivity extends Activity {
	private ImageView top_back;
	private TextView top_title;
	private RelativeLayout backLayout;

	// 输入键盘管理
	private InputMethodManager imm;

	/**
	 * Holds the login token, sent in update mode and cleared after any successful change.
	 */
	private JCApplication jcApplication;

	// 修改进度条
	private LoadingDialog dialog;

	// 修改密码时获取的原密码
	private String oldPassword;
	/**
	 * Read once in onCreate and checked again on submit, in doInBackground and in onPostExecute,
	 * so all three must see the same value.
	 */
	private String type;// update:修改密码 forget:忘记密码
	// 手机号和验证码
	private String phone;
	private String code;

	private EditText modify_newpwd_edit;
	private EditText modify_newpwd_again_edit;

	private Button login_sign;
	/**
	 * Name of the preferences file that is wiped after a successful change.
	 */
	private final static String PREFERENCE_KEY_USER = "user";

	// 错误信息
	private String errormsg = "修改失败!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_reset);

		jcApplication = (JCApplication) getApplication();

		initControl();

		// The extra must be present, because type.equals is called on it here and again on submit.
		type = getIntent().getStringExtra("type");
		// Only "update" and "forget" fill fields; any other value leaves oldPassword, phone and
		// code null.
		if (type.equals("update")) {
			oldPassword = getIntent().getStringExtra("oldPassword");
		} else if (type.equals("forget")) {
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

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;

			case R.id.btn_ctg:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;

			case R.id.login_sign:
				String newPwd = modify_newpwd_edit.getText().toString();
				String newPwdAgain = modify_newpwd_again_edit.getText()
						.toString();
				// Checks run in order and stop at the first failure, so each toast names a single
				// problem.
				if (InfoCheckUtil.isNotNull(newPwd)) {
					if (InfoCheckUtil.isNotNull(newPwdAgain)) {
						if (newPwd.equals(newPwdAgain)) {
							// Counts characters of the typed text: "abc12" (5) is rejected, while
							// "abc123" (6) up to an 18-character entry is accepted.
							if (newPwd.length() >= 6 && newPwd.length() <= 18) {
								try {
									JSONObject params = new JSONObject();
									// The two endpoints expect different keys: oldPassword and
									// password for update, and phone, verificationCode and
									// newPassword for forget.
									if (type.equals("update")) {
										params.put("oldPassword", oldPassword);
										params.put("password", newPwd);
									} else if (type.equals("forget")) {
										params.put("phone", phone);
										params.put("verificationCode", code);
										params.put("newPassword", newPwd);
									}
									// The mode itself is sent in both cases.
									params.put("type", type);

									new PostPwdAsyncTask()
											.execute(params);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(ModifyPwdResetActivity.this,
										"密码位数为6-18位!", Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(ModifyPwdResetActivity.this,
									"两次输入的密码不一样!", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ModifyPwdResetActivity.this, "请再次输入新密码!",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(ModifyPwdResetActivity.this, "请输入新密码!",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(motionEvent);
	}

	/**
	 * 使用异步任务修改密码
	 */
	class PostPwdAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		/**
		 * Runs on the main thread before doInBackground, so the dialog is visible for the whole
		 * request; onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			// 显示加载进度条
			dialog = new LoadingDialog(ModifyPwdResetActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result_info = null;
			// Picks the endpoint by mode; only the update request carries the token, while
			// recovery relies on the phone and verification code.
			if (type.equals("update")) {
				String url = "https://api.service.example/app/tourists/updatePwd";
				result_info = HttpUtils.postByHttpClient(
						ModifyPwdResetActivity.this, url, params[0],
						jcApplication.getToken());
			} else if (type.equals("forget")) {
				String url = "https://api.service.example/app/tourists/password-recovery";
				result_info = HttpUtils.postByHttpClient(
						ModifyPwdResetActivity.this, url, params[0], null);
			}

			System.out.println("修改资料：" + result_info);
			if (result_info != null) {
				try {
					JSONObject jsonObject = new JSONObject(result_info);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						return true;
					} else {
						// Replaces the default message with the server's reason, and onPostExecute
						// shows it.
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
				Toast.makeText(ModifyPwdResetActivity.this, "修改成功!",
						Toast.LENGTH_LONG).show();
				// Clears the in-memory token and every stored entry in the "user" preferences, so
				// the old session is dropped in both modes.
				jcApplication.setToken(null);
				SharedPreferences preferences = getSharedPreferences(
						PREFERENCE_KEY_USER, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();

				finish();
				// Only update mode opens the login screen; forget mode just finishes and returns
				// to the screen below.
				if (type.equals("update")) {
					// 跳到登录页
					Intent intentLog = new Intent();
					intentLog.setClass(ModifyPwdResetActivity.this,
							LoginActivity.class);
					startActivity(intentLog);
				}

			} else {
				Toast.makeText(ModifyPwdResetActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

}
