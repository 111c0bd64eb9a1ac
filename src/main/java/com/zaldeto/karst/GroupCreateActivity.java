/*
 * Creates a group from a name and description. The submit button posts them to Global.GROUP with
 * the keys "descripton" and "name", plus a bearer token read from the "user" SharedPreferences. On
 * status "0" it sets result 1 and finishes, which GroupActivity handles by closing itself too. The
 * name is validated before the description; the first empty field gets a toast and focus, and no
 * request is sent.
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

public class GroupCreateActivity extends AbActivity implements OnClickListener{
	Context context;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.submit)
	private TextView submit;
	
	@ViewInject(R.id.groupName)
	private TextView groupName;
	
	@ViewInject(R.id.groupDesc)
	private TextView groupDesc;
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_create);
		// Set before injection so the response listener can later toast against, and finish, this
		// activity.
		context = this;
		
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		tvhead.setText("创建群");
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10*1000);
		
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
			
		
		case R.id.submit:
			if(TextUtils.isEmpty(groupName.getText().toString())){
				AbToastUtil.showToast(this, "群名称不能为空");
				// Making the field focusable first lets requestFocus succeed, since a view that is
				// not focusable cannot take focus.
				groupName.setFocusable(true);
				groupName.requestFocus();
				break;
			 }else if(TextUtils.isEmpty(groupDesc.getText().toString())){
					AbToastUtil.showToast(this, "群描述不能为空");
					groupDesc.setFocusable(true);
					groupDesc.requestFocus();
					break;
			 }else {
				AbRequestParams params = new AbRequestParams();
				// Values are sent untrimmed, so whitespace-only text passes the emptiness checks
				// above and is posted as is.
				params.put("descripton",groupDesc.getText().toString());
				params.put("name",groupName.getText().toString());
				
			    //在这里,从SharedPreferences中取出该用户的Token.
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				String token = sp.getString("token", null);
				
				
				AbRequestParams header = new AbRequestParams();
				header.put("Authorization", "Bearer "+token);
				
				mAbHttpUtil.post(Global.GROUP,params,header,new AbStringHttpResponseListener() {
	
					public void onSuccess(int statusCode, String content){
						
						Log.d("content",content);
						//json 解析content
						if(content!=null&&!content.equals("")){
							BaseEntity be = new BaseEntity();
							Gson gson = new Gson();
							be = gson.fromJson(content,BaseEntity.class);
							if(be.getStatus().equals("0")){//请求返回执行成功！
								// Result 1 tells GroupActivity the group was created; it must be
								// set before finish so the result is delivered.
								setResult(1, intent);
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
						dialog = new LoadingDialog(GroupCreateActivity.this, "正在创建");
						dialog.show();
					}
	            @Override
	            public void onFinish() {
	            	// Dismisses the dialog after both success and failure, so onFailure does not
	            	// need to close it.
	            	if(dialog!=null){
	            		dialog.dismiss();
	            	}
	            }
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						
					}
	            });
	            
			}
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
