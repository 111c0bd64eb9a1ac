/*
 * Joins a group either by the number typed into groupName or through a scan screen. The ok button
 * posts to Global.GROUP plus "/", the trimmed number and "/joining", with a bearer token read from
 * the "user" SharedPreferences. The listener shows a loading dialog in onStart, dismisses it in
 * onFinish, and parses the reply with Gson into BaseEntity. A status of "0" sets result 2 and
 * finishes, which GroupActivity treats as success; a result code 2 coming back from the scan
 * screen is forwarded the same way.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.zaldeto.karst.bean.BaseEntity;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupAddActivity extends AbActivity implements OnClickListener{
	/**
	 * Kept so the anonymous response listener can toast and finish against this activity.
	 */
	Context context;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	
	@ViewInject(R.id.ok)
	private TextView ok;
	
	@ViewInject(R.id.groupName)
	private TextView groupName;
	
	@ViewInject(R.id.scan)
	private TextView scan;
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_add);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);
		scan.setOnClickListener(this);
		tvhead.setText("加群");
		
		context = this;
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Timeout of 10*1000 = 10000 is set once here, before any request is made.
		mAbHttpUtil.setTimeout(10*1000);
		
		backLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Built on every click but used only as the result data after a successful join.
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.btn_ctg:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
			
		case R.id.back_layout:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
			
		case R.id.scan:
			Intent intent_QRCode = new Intent(this,CaptureActivity.class);
			startActivityForResult(intent_QRCode, 2);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		
		case R.id.ok:
			String group_name = groupName.getText().toString();
			 // Emptiness is checked on the untrimmed text, so "  " passes, and the trimmed value
			 // then sends an empty name and an empty path segment, giving a URL ending in
			 // "//joining".
			 if(TextUtils.isEmpty(group_name)){
					AbToastUtil.showToast(this, "群号不能为空");
					break;
			}else {
				AbRequestParams params = new AbRequestParams();
				params.put("name",groupName.getText().toString().trim());
				
			    //在这里,从SharedPreferences中取出该用户的Token.
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				// With no stored token, string concatenation makes the header "Bearer null".
				String token = sp.getString("token", null);
				
				
				AbRequestParams header = new AbRequestParams();
				header.put("Authorization", "Bearer "+token);
				String url = Global.GROUP+"/"+groupName.getText().toString().trim()+"/joining";
				
				mAbHttpUtil.post(url,params,header,new AbStringHttpResponseListener() {
	
					public void onSuccess(int statusCode, String content){
						
						Log.d("content",content);
						//json 解析content
						if(content!=null&&!content.equals("")){
							BaseEntity be = new BaseEntity();
							Gson gson = new Gson();
							be = gson.fromJson(content,BaseEntity.class);
							// The server's msg is toasted whether or not status is "0". On
							// success, setResult(2) runs before finish so the result reaches
							// GroupActivity.
							if(be.getStatus().equals("0")){//请求返回执行成功！
								setResult(2, intent);
								AbActivity cca = (AbActivity) context;//获取当前activity
								cca.finish();
							}
							AbToastUtil.showToast(context, be.getMsg());
						}else {
							AbToastUtil.showToast(context, "网络不通,请检查网络");
						}
						
					}
					@Override
					public void onStart() {
						// A new dialog is created for each request and overwrites the field;
						// onFinish dismisses whichever one is current.
						dialog = new LoadingDialog(GroupAddActivity.this, "正在添加");
						dialog.show();
					}
	            @Override
	            public void onFinish() {
	            	if(dialog!=null){
	            		dialog.dismiss();
	            	}
	            }
					// Failures show the network toast; onFinish still dismisses the dialog.
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(context, "网络不通,请检查网络");
					}
	            });
	            
			}
			break;
			
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		

		Intent intent = new Intent();
		// Only result code 2 is handled; any other code leaves the join screen open.
		switch (resultCode) {
		case 2:
			setResult(2, intent);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		}
	}
	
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
}
