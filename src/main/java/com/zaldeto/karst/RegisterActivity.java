/*
 * Verifies a phone number by SMS code, for either registration or a password reset, chosen by the
 * "type" extra. Tapping the code button checks the number locally and asks the server to send a
 * code. Typing into the code field enables the next button, and tapping it asks the server to
 * verify phone, code and type together. On success, "register" leads to SetPwdActivity with the
 * phone, and "forget" leads to LoginModifyPwdResetActivity with type, phone and code. Both async
 * tasks share the dialog and errormsg fields with the activity.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.InfoCheckUtil;
import com.zaldeto.karst.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private RelativeLayout backLayout;                  //返回键
	private EditText register_code_phone,register_code_ver;               //验证码
	private Button register_verification_code;            //获取验证码按钮
	private Button register_next;     //下一步按钮

	private InputMethodManager imm;                     //收起键盘

	private TextView spinner_nav;
	private ImageView btn_ctg;
	private LoadingDialog dialog;
	
	/**
	 * Default failure text for both tasks. A non-zero server status overwrites it with the reply's
	 * "msg", and that text is kept for later failures whose request returned nothing.
	 */
	private String errormsg = "获取失败!";
	/**
	 * type comes from the launching intent and is sent with both requests. phone and code hold the
	 * values from the latest click and are forwarded to the next screen.
	 */
	private String type, phone, code;
	/**
	 * Activity启动时调用的方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		type = getIntent().getStringExtra("type");
		initControl();

	}
	/**
	 * 初始化控件
	 */
	private void initControl(){

		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
		btn_ctg.setVisibility(View.VISIBLE);
		btn_ctg.setOnClickListener(clickListener);
		backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);

		spinner_nav = (TextView)findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.register_phone);
		
		register_code_phone = (EditText)findViewById(R.id.register_code_phone);
		register_code_ver = (EditText)findViewById(R.id.register_code_ver);
		register_code_ver.addTextChangedListener(textChangedListener);

		register_verification_code = (Button)findViewById(R.id.register_verification_code);
		register_verification_code.setOnClickListener(clickListener);


		register_next = (Button)findViewById(R.id.register_next);
		// Starts disabled because the code field is empty. textChangedListener turns it on once
		// any character is typed.
		register_next.setEnabled(false);
		register_next.setOnClickListener(clickListener);
	}

	/**
	 * 控件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
			case R.id.btn_ctg:
				 finish();
				 overridePendingTransition(0,R.anim.push_right_out); 
				break;

			case R.id.register_verification_code:                   //发送验证码
				phone = register_code_phone.getText().toString();
				// The checks run in order. An empty number shows "请输入手机号!", a malformed one shows
				// a format error, and only a number that passes InfoCheckUtil.checkPhone reaches
				// the server.
				if(InfoCheckUtil.isNotNull(phone)){	
					if(InfoCheckUtil.checkPhone(phone)){
						
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("phone", phone);
							jsonObject.put("type", type);
							new CodeAsyncTask().execute(jsonObject); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						Toast.makeText(RegisterActivity.this, "输入的手机号格式不正确!", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(RegisterActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case R.id.register_next:					//跳转下一步
			
				// Unlike the code request, the phone is not checked again here. The code is
				// trimmed, so " 1234 " is sent as "1234".
				phone = register_code_phone.getText().toString();
				code = register_code_ver.getText().toString().trim();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone", phone);
					jsonObject.put("code", code);
					jsonObject.put("type", type);
					new VerificaCodeAsyncTask().execute(jsonObject); 
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				break;
			}
		}
	};
	/**
	 * 发送验证码
	 *
	 */
	  class CodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		  
		  @Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(RegisterActivity.this, "正在获取");
			dialog.show();
			super.onPreExecute();
		}
		  
			@Override
			protected Boolean doInBackground(JSONObject... params) {
				// This request carries no session token. Status 0 means the SMS request was
				// accepted, and any other status supplies the error message.
				String result = HttpUtils.postByHttpClient(RegisterActivity.this, "https://api.tourapp.example/app/tourists/verificationCode", params[0],null);
				System.out.println("result: "+result);
				if(result != null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							return true;
						}else {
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
					Toast.makeText(RegisterActivity.this, "请注意查收短信!", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(RegisterActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		  }
	  /**
		 * 验证码是否正确异步类 
		 *
		 */
		  class VerificaCodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
			 
			  @Override
			protected void onPreExecute() {
				dialog = new LoadingDialog(RegisterActivity.this, "正在验证");
				dialog.show();
				super.onPreExecute();
			}
			  
				@Override
				protected Boolean doInBackground(JSONObject... params) {
					// Uses the same reply contract as the code request: status 0 means phone, code
					// and type matched, otherwise "msg" gives the reason.
					String result = HttpUtils.postByHttpClient(RegisterActivity.this, "https://api.tourapp.example/app/tourists/verify", params[0],null);
					System.out.println("result: "+result);
					if(result != null){
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								return true;
							}else {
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
						Toast.makeText(RegisterActivity.this, "验证成功!", Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent();
						// The register path reads the phone field again at this point, while the
						// forget path uses the phone saved at the click. An edit made during
						// verification therefore reaches only the register path.
						if(type.equals("register")){
							intent.setClass(RegisterActivity.this, SetPwdActivity.class);
							intent.putExtra("phone", register_code_phone.getText().toString());
						}else if (type.equals("forget")) {
							intent.setClass(RegisterActivity.this, LoginModifyPwdResetActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("phone", phone);
							intent.putExtra("code", code);
						}
						startActivity(intent);
						// finish() after startActivity removes this screen from the back stack, so
						// going back from the next step does not return here.
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out); 
					}else {
						Toast.makeText(RegisterActivity.this, errormsg, Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			  }
		
	/**
	 * EditView内容状态监听器
	 */
	private TextWatcher textChangedListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the whole field length, not the change. Typing "1" gives length 1 and
				// enables the button, and deleting it gives 0 and disables it again. A code of
				// only spaces still enables it, yet it is sent empty after the trim.
				if(register_code_ver.length() > 0 ){
					register_next.setBackgroundResource(R.drawable.register_btn_bg);
					register_next.setEnabled(true);
				}else {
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
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the keyboard. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (RegisterActivity.this.getCurrentFocus() != null) {
				if (RegisterActivity.this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the slide-out after finishing, and super still receives the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0,R.anim.push_right_out); 
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
