/*
 * Lets the user set their gender. The first two option rows post {"gender": "male"} or {"gender":
 * "female"} to the profile update endpoint with the session token, and the third row closes the
 * screen. PostGetAsyncTask runs the request off the main thread and shows a loading dialog
 * meanwhile. On success it returns the parsed profile to the caller with result code 1 under the
 * "person" extra. The task fills the errormsg and personProfileBean fields in the background step,
 * and onPostExecute reads them afterwards.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSexActivity extends Activity {
	
	private RelativeLayout window_person_head_camer,window_person_head_album,window_person_head_clone;
	private LoadingDialog dialog;
	/**
	 * Shown when an update fails. A server reply with a non-zero status replaces it with its "msg"
	 * text, and that text stays for later failures on this screen.
	 */
	private String errormsg = "修改失败!";
	private PersonProfileBean personProfileBean;
	private JCApplication jcApplication;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_sex);
		
		jcApplication = (JCApplication)getApplication();
		
		ininControl();
	}

	private void ininControl(){
		window_person_head_camer = (RelativeLayout) findViewById(R.id.window_person_head_camer);
		window_person_head_album = (RelativeLayout) findViewById(R.id.window_person_head_album);
		window_person_head_clone = (RelativeLayout) findViewById(R.id.window_person_head_clone);
		
		window_person_head_camer.setOnClickListener(clickListener);
		window_person_head_album.setOnClickListener(clickListener);
		window_person_head_clone.setOnClickListener(clickListener);
	}
	/**
	 * 控件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
			// The row ids are reused from a photo-picker layout: "camer" picks male, "album" picks
			// female and "clone" cancels.
			case R.id.window_person_head_camer:
				JSONObject maleParams;
				try {
						maleParams = new JSONObject();
						maleParams.put("gender", "male");
						new PostGetAsyncTask().execute(maleParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.window_person_head_album:
				JSONObject femaleParams;
				try {
						femaleParams = new JSONObject();
					   femaleParams.put("gender", "female");
						new PostGetAsyncTask().execute(femaleParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.window_person_head_clone:
				finish();
				break;
			}
        }
    };
	
	  /**
	   * Each tap creates a new task instance, and the JSON built by the click handler arrives as
	   * params[0].
	   */
	  class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		  
		  @Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonSexActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}
		  
			@Override
			protected Boolean doInBackground(JSONObject... params) {
				String result = HttpUtils.postByHttpClient(PersonSexActivity.this, "https://api.tourapp.example/app/tourists/update", params[0],jcApplication.getToken());
				System.out.println("修改资料："+result);
				if(result != null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("status");
						// Only status 0 can succeed, and then only when the "data" text parses
						// into a profile. Any other status stores the server's message. A null
						// response or a JSON error falls through to false, and the stored message
						// is shown.
						if (code == 0) {
							String data = jsonObject.getString("data");
							if(data != null || data == ""){
								personProfileBean = PersonProfileBean.parse(data);
								if(personProfileBean != null){
									return true;
								}
							}else return false;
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
				// The dialog is dismissed before the outcome is reported, so it never outlives the
				// request.
				dialog.dismiss();
				if (result) {
					Toast.makeText(PersonSexActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("person", personProfileBean);
					// Result code 1 carries the updated profile back, so the calling screen can
					// show it without fetching it again.
					setResult(1, intent);
					finish();
					overridePendingTransition(0,R.anim.push_right_out);
				}else {
					Toast.makeText(PersonSexActivity.this, errormsg, Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		  }
}
