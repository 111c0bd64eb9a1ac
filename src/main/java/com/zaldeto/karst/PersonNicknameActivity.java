/*
 * Lets the user edit their nickname and submit it to the server. The current name arrives in the
 * "nickName" extra and pre-fills the edit box. Tapping the confirm text trims the input, wraps it
 * as a JSON object under "nickname" and starts PostNicknameAsyncTask. That task shows a loading
 * dialog, posts with the application's token and parses the returned profile into
 * personProfileBean. On success it finishes with result code 1 and the bean under "person", which
 * is what the profile screen accepts. Every back path finishes with RESULT_CANCELED.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

public class PersonNicknameActivity extends Activity {
	private ImageView back;
	private RelativeLayout backLayout;
	private EditText nick_edit;
	private TextView person_group_down;
	private TextView title;

	private JCApplication jcApplication;
	private InputMethodManager imm;
	private PersonProfileBean personProfileBean;

	/**
	 * Default message for a failed update. It is replaced by the server's "msg" when the status is
	 * non-zero, and kept for network or parse failures.
	 */
	private String errormsg = "修改失败!";
	/**
	 * Created fresh in each task's onPreExecute and dismissed in its onPostExecute.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		jcApplication = (JCApplication) getApplication();
		initControl();
		String nickName = getIntent().getStringExtra("nickName");
		nick_edit.setText(nickName);
	}

	private void initControl() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info_name);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		nick_edit = (EditText) findViewById(R.id.nick_edit);

		person_group_down = (TextView) findViewById(R.id.person_group_down);
		person_group_down.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				PersonNicknameActivity.this.setResult(RESULT_CANCELED);
				PersonNicknameActivity.this.finish();
				PersonNicknameActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.btn_ctg:
				PersonNicknameActivity.this.setResult(RESULT_CANCELED);
				PersonNicknameActivity.this.finish();
				PersonNicknameActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.person_group_down:
				String nickname = nick_edit.getText().toString().trim();
				// When the trimmed text fails InfoCheckUtil.isNotNull, the user is prompted and no
				// request is sent.
				if (InfoCheckUtil.isNotNull(nickname)) {
					try {
						JSONObject param = new JSONObject();
						param.put("nickname", nickname);
						new PostNicknameAsyncTask().execute(param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PersonNicknameActivity.this, "请输入昵称!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (PersonNicknameActivity.this.getCurrentFocus() != null) {
				if (PersonNicknameActivity.this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(
							PersonNicknameActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PersonNicknameActivity.this.setResult(RESULT_CANCELED);
			PersonNicknameActivity.this.finish();
			PersonNicknameActivity.this.overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 提交修改
	 */
	class PostNicknameAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonNicknameActivity.this,"正在提交");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result = HttpUtils.postByHttpClient(PersonNicknameActivity.this, 
					"https://apis.service.example/app/tourists/update", params[0], jcApplication.getToken());
		
			System.out.println("修改资料："+result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						if (data != null || data == "") {
							// Writes the activity field, which onPostExecute later reads on the
							// main thread to build the result intent.
							personProfileBean = PersonProfileBean.parse(data);
							if(personProfileBean != null){
								return true;
							}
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
				Toast.makeText(PersonNicknameActivity.this, "修改成功!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("person", personProfileBean);
				PersonNicknameActivity.this.setResult(1, intent);
				PersonNicknameActivity.this.finish();
				PersonNicknameActivity.this.overridePendingTransition(0,R.anim.push_right_out);
				
			} else {
				Toast.makeText(PersonNicknameActivity.this, errormsg, Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}

	}
}
