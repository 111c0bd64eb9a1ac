/*
 * Shows one group's details fetched from the server and lets the user leave or dissolve that
 * group. onCreate reads the groupId extra, wires the click listeners, then calls initDate, which
 * sends an authenticated GET to Global.GROUP/<groupId> and fills the labels when the reply's
 * status is "0". Tapping the action label POSTs to that group's withdrawal path, and a status "0"
 * reply sets result 1 and closes the screen. Both requests read token and userId from the "user"
 * SharedPreferences and share the dialog field for their loading indicator.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.zaldeto.karst.bean.GroupInfoEntity;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupInfoActivity extends AbActivity implements android.view.View.OnClickListener{
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	
	@ViewInject(R.id.info_label_text)
	private TextView info_label_text;
	@ViewInject(R.id.name_label_text)
	private TextView name_label_text;
	@ViewInject(R.id.member_label_text)
	private TextView member_label_text;
	@ViewInject(R.id.date_label_text)
	private TextView date_label_text;
	@ViewInject(R.id.desc_label_text)
	private TextView desc_label_text;
	@ViewInject(R.id.dis_label_text)
	private TextView dis_label_text;
	
	/**
	 * Replaced with a new instance in each request's onStart and dismissed in onFinish; the null
	 * check covers onFinish arriving before any onStart.
	 */
	private LoadingDialog dialog;
	/**
	 * Obtained in onCreate before initDate runs, because initDate sends its request through it.
	 */
	private AbHttpUtil mAbHttpUtil=null;
	Context context;
	/**
	 * Used both as a path segment in each request URL and as a query parameter of the GET.
	 */
	String groupId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_info);
		ViewUtils.inject(this);
		Bundle bundle=getIntent().getExtras();
		// The launching intent must carry extras with "groupId", since getExtras() is dereferenced
		// directly.
		groupId= bundle.getString("groupId");
		context=this;
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Timeout in milliseconds, so 10000 gives each request 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		back.setOnClickListener(this);
		
		dis_label_text.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		initDate();
		
	}
	public void initDate(){
		AbRequestParams params=new AbRequestParams();
		params.put("groupId",groupId);
		SharedPreferences settings=this.getSharedPreferences("user", Context.MODE_PRIVATE);
	    // Read at request time, so whatever credentials are stored at that moment are sent.
	    final	String token=settings.getString("token",null);
	    final String userId=settings.getString("userId",null);
	    
	    AbRequestParams header=new AbRequestParams();
	    header.put("Authorization", "Bearer "+token);
	    
		mAbHttpUtil.get(Global.GROUP+"/"+groupId, params,header, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("content",content);
				// An empty body gets the same network-error toast as onFailure.
				if(content!=null&&!content.equals("")){
					GroupInfoEntity be=new GroupInfoEntity();
					be=new Gson().fromJson(content, GroupInfoEntity.class);
					// Any status other than "0" leaves the labels unchanged, but the server's
					// message is still shown at the end.
					if(be.getStatus().equals("0")){
						info_label_text.setText(be.getData().getCode());
						name_label_text.setText(be.getData().getName());
						member_label_text.setText(be.getData().getUserNum());
						date_label_text.setText(be.getData().getCreatedAt());
						desc_label_text.setText(be.getData().getDescripton());
					    // The stored user is compared with the group's creator only to choose the
					    // label: the creator sees "dissolve group", everyone else "leave group".
					    // The click handler sends the same withdrawal request for both.
					    if(be.getData().getCreateUserId().equals(userId)){
					    	dis_label_text.setText("解散群");
					    }else{
					    	dis_label_text.setText("退群");
					    }
					}
					// Runs whether or not the status was "0", so every parsed reply shows the
					// server's message.
					AbToastUtil.showToast(context, be.getMsg());
				}else{
					AbToastUtil.showToast(context, "网络不通,请检查网络");
				}	
			}
			
			@Override
			public void onStart() {
				dialog=new LoadingDialog(GroupInfoActivity.this, "正在加载");
				dialog.show();
			}
			
			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(context, "网络不通,请检查网络");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls fall through to the same exit.
		case R.id.back_layout:
		case R.id.btn_ctg:
			finish();
			// Enter animation 0 means none for the screen underneath; this activity slides out to
			// the right.
			overridePendingTransition(0, R.anim.push_right_out);
			break;
          case R.id.dis_label_text:
        	  AbRequestParams params=new AbRequestParams();
        		SharedPreferences settings=GroupInfoActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        	    final	String token=settings.getString("token",null);
        	    final String userId=settings.getString("userId",null);
        	    // userId goes in the request body, while the group is identified by the URL path.
        	    params.put("userId",userId);
        	    AbRequestParams headers = new AbRequestParams();
				headers.put("Authorization", "Bearer "+token);

				mAbHttpUtil.post(Global.GROUP+"/"+groupId+"/withdrawal", params,headers, new AbStringHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("content",content);
						if(content!=null&&!content.equals("")){
							BaseEntity be=new BaseEntity();
							be=new Gson().fromJson(content, BaseEntity.class);
							if(be.getStatus().equals("0")){
								// Result code 1 is set before finishing, so a caller that started
								// this screen for a result receives it.
								GroupInfoActivity.this.setResult(1);
								((AbActivity)context).finish();
								overridePendingTransition(0, R.anim.push_right_out);
							}
							AbToastUtil.showToast(context, be.getMsg());
						}else{
							AbToastUtil.showToast(context, "网络不通,请检查网络");
						}	
					}
					
					@Override
					public void onStart() {
						dialog=new LoadingDialog(GroupInfoActivity.this, "正在加载");
						dialog.show();
					}
					
					@Override
					public void onFinish() {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(context, "网络不通,请检查网络");
					}
				});

		
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key closes the screen with the same slide-out as the back controls, and the
		// event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    overridePendingTransition(0,R.anim.push_right_out);

		}
		return super.onKeyDown(keyCode, event);
	}
}
