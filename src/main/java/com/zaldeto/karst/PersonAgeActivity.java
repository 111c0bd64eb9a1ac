/*
 * Lets the user edit their age. The screen is prefilled from the "age" intent extra, the entry is
 * checked to be 1 to 199, and a valid value is posted as an update with the application's token in
 * a PostGetAsyncTask. On a status-0 response the parsed profile goes back to the caller in the
 * extra "person" with result code 1, and the screen closes; every back path returns
 * RESULT_CANCELED instead. Touching outside a view hides the soft keyboard.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.InfoCheckUtil;
import com.zaldeto.karst.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAgeActivity extends Activity {
	private TextView title,person_group_down;
	private ImageView back;
	private RelativeLayout backLayout;
	private EditText nick_edit;
	
	private JCApplication jcApplication;
	/**
	 * Profile parsed from the update response; the background task writes it and onPostExecute
	 * reads it for the result intent.
	 */
	private PersonProfileBean personProfileBean;
	private InputMethodManager imm;
	private LoadingDialog dialog;
	/**
	 * Toast text on failure; it starts as the generic failure message and is replaced by the
	 * server's msg on a non-zero status.
	 */
	private String errormsg="修改失败!";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age);
		jcApplication=(JCApplication)getApplication();
		initControl();
		
		// The caller passes the current age as a string extra, which is shown for editing.
		String age=getIntent().getStringExtra("age");
		nick_edit.setText(age);
	}
	private void initControl(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		title=(TextView)findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info_time);
		back=(ImageView)findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		
		backLayout=(RelativeLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		
		nick_edit=(EditText)findViewById(R.id.nick_edit);
		person_group_down=(TextView)findViewById(R.id.person_group_down);
		person_group_down.setOnClickListener(clickListener);
	}
	private OnClickListener clickListener=new  OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONObject params;
			switch (v.getId()) {
			case R.id.back_layout:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.btn_ctg:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.person_group_down:
				String age=nick_edit.getText().toString().trim();
				if(InfoCheckUtil.isNotNull(age)){
					// Anything but one to three digits counts as 0, so non-digits and values
					// beyond int range get the out-of-range message below.
					int ages=age.matches("\\d{1,3}") ? Integer.parseInt(age) : 0;
					// Worked cases: "25" is posted; "0" and "250" fail the range; "abc" and "1234"
					// become 0 and fail it too. Every failing entry clears the field.
					if(ages>0 && ages<200){
						try {
							params = new JSONObject();
							// The trimmed text is sent, not the parsed int, so the body carries
							// the age as a JSON string such as "25".
							params.put("age", age);
							new PostGetAsyncTask().execute(params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						nick_edit.setText("");
						Toast.makeText(PersonAgeActivity.this, "超出范围,请重新输入!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(PersonAgeActivity.this, "请输入年龄!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a touch that reaches the activity while a view has focus, hides the keyboard; the
		// window-token check skips the hide call when the focused view has no window.
		if (event.getAction() == MotionEvent.ACTION_DOWN
			    && getCurrentFocus() != null)
			    if (getCurrentFocus().getWindowToken() != null) {
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			            InputMethodManager.HIDE_NOT_ALWAYS);
			  }
		return super.onTouchEvent(event);
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Posts the age body to the update endpoint with the application token. It returns true only
	 * for status 0 with a profile that PersonProfileBean.parse returns as non-null.
	 */
	class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			dialog=new LoadingDialog(PersonAgeActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result = HttpUtils.postByHttpClient(PersonAgeActivity.this, "https://api.scenic-guide.example/app/tourists/update", params[0], jcApplication.getToken());
			System.out.println("修改资料："+result);
			if(result!=null){
				try{
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("status");
					if(code==0){
						String data=jsonObject.getString("data");
						if(data!=null||data==""){
							personProfileBean=PersonProfileBean.parse(data);
							if (personProfileBean != null) {
								return true;
							} 
						}
					}else{
						errormsg=jsonObject.getString("msg");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(PersonAgeActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.putExtra("person", personProfileBean);
				// On success the caller sees result code 1, with the updated profile as the
				// "person" extra; the back paths use RESULT_CANCELED.
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonAgeActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
}
