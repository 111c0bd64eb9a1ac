/*
 * Collects a free-text feedback message, wraps it in a JSON body with a fixed category id and
 * empty screenshot and contact fields, and posts it on a background AsyncTask along with the
 * application's token. initControl wires the back image, the back layout and the send button to
 * one shared click listener. The send case checks the input and starts FeedbackAsyncTask, whose
 * onPreExecute shows the loading dialog that its onPostExecute dismisses. The task writes the
 * server's message into errormsg on the background thread, and the UI thread then shows it as a
 * toast, closing the screen only when the status was 0.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	
	private TextView title;
	private ImageView back;
	private RelativeLayout backLayout;
	private EditText edit_message;
	private Button user_send;
	
	private InputMethodManager imm;
	private LoadingDialog dialog;
	
	/**
	 * Default toast text. It is kept when no response arrives or the response cannot be parsed,
	 * and is replaced by the server's "msg" otherwise.
	 */
	private String errormsg = "提交失败!";
	
	private JCApplication jcApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		// Held so the background task can supply the auth token with the post.
		jcApplication = (JCApplication) getApplication();
		initControl();
	}
	
	private void initControl(){
		// Used only by onTouchEvent to hide the soft keyboard.
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.user_feedback);
		
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		
		edit_message = (EditText) findViewById(R.id.edit_message);
		
		user_send = (Button) findViewById(R.id.user_send);
		user_send.setOnClickListener(clickListener);
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctg:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.user_send:
				// Trimming makes whitespace-only input count as empty, so it gets the prompt toast
				// and sends no request.
				String message = edit_message.getText().toString().trim();
				if(message != null && !"".equals(message)){
					
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("categoryId", "55c9c22f38b42db8426eaca7");
						jsonObject.put("detail", message);
						jsonObject.put("screenshot", "");
						jsonObject.put("contact", "");
						// The task starts only if every put succeeds; a JSONException is printed
						// and no request is sent.
						new FeedbackAsyncTask().execute(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(FeedbackActivity.this, "请输入你的意见!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Activity.onTouchEvent is reached only for touches no view consumed, so tapping a
			// blank area hides the keyboard of whichever view has focus.
			if (getCurrentFocus() != null	&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 *  意见反馈
	 */
	class FeedbackAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(FeedbackActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			boolean flag = false;
			// Runs off the UI thread; a null result leaves flag false, so the default error toast
			// is shown.
			String result = HttpUtils.postByHttpClient(FeedbackActivity.this, "https://api.app-service.example/app/feedbacks", params[0], jcApplication.getToken());
			System.out.println("意见反馈："+result);
			if(result != null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// "status" is read before "msg". If "status" is missing, errormsg keeps its
					// default. If only "msg" is missing, the exception leaves flag false even
					// though status was parsed: for example, {"status":0} ends with the default
					// text and the screen stays open.
					int status = jsonObject.getInt("status");
					errormsg = jsonObject.getString("msg");
					if(status == 0){
						flag = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// The toast appears for both outcomes; the activity finishes only when the task
			// returned true.
			Toast.makeText(FeedbackActivity.this, errormsg, Toast.LENGTH_LONG).show();
			if(result){
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
			super.onPostExecute(result);
		}
		
	}
	
}
