/*
 * Checks the user's current password before moving to the reset screen. The user types the old
 * password, and the submit button posts it, with the phone number from the launching intent as
 * username, to the auth token endpoint in an AsyncTask. If the reply has status 0 and a data
 * field, the screen opens ModifyPwdResetActivity with the typed password and type "update", then
 * finishes. Otherwise it shows a wrong-password toast. The back icon, the back layout and the
 * hardware back key each finish with a slide-out animation.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.InfoCheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends Activity {
	private ImageView top_back;
	private TextView top_title;
	private RelativeLayout backLayout;

	// 输入键盘管理
	private InputMethodManager imm;

	private EditText modify_edit;
	private Button login_sign;
	// 获取的原密码
	private String password;
	// 手机号
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);

		// Sent as the username when the old password is checked, so the launching intent has to
		// supply it.
		phone = getIntent().getStringExtra("phone");

		initControl();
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

		modify_edit = (EditText) findViewById(R.id.modify_edit);

		login_sign = (Button) findViewById(R.id.login_sign);
		login_sign.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctg:
			// Both the back icon and the surrounding layout close the screen, sliding it out to
			// the right.
			case R.id.back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;

			case R.id.login_sign:
				// Stored in a field so onPostExecute can forward the verified value as
				// oldPassword.
				password = modify_edit.getText().toString();
				// An empty entry shows a toast and sends no request.
				if (InfoCheckUtil.isNotNull(password)) {
					try {
						JSONObject params = new JSONObject();
						params.put("username", phone);
						params.put("password", password);

						// Each valid click starts a new background request; the result is handled
						// in onPostExecute.
						new LoginAsyncTask().execute(params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ModifyPwdActivity.this, "请输入原密码!",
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
		// Calls finish itself so the slide-out animation is applied; super still handles the key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Touches that no view consumes reach here, so tapping empty space hides the soft
		// keyboard.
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
	 * 使用异步任务请求登录
	 */
	class LoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String url = "https://api.service.example/app/auth/token";
			String result = HttpUtils.postByHttpClient(
					ModifyPwdActivity.this, url, params[0], null);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						// 请求数据成功
						String data = jsonObject.getString("data");
						if (data != null || data == "") {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after doInBackground, so it can start activities and show
			// toasts.
			if (result) {
				Intent intent = new Intent();
				intent.setClass(ModifyPwdActivity.this,
						ModifyPwdResetActivity.class);
				intent.putExtra("oldPassword", password);
				// Type "update" makes the reset screen read oldPassword and call the update
				// endpoint.
				intent.putExtra("type", "update");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(ModifyPwdActivity.this, "原密码错误!",
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

	}
}
