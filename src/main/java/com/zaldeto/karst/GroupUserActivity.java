/*
 * Loads the members of one group and shows them in a list. onCreate reads groupId from the Intent
 * and calls initList. initList sends an authorized GET to the group's members URL with the
 * device's longitude and latitude. It shows a loading dialog from onStart to onFinish. On a status
 * "0" reply it saves the creator's user id to the "user" preferences and attaches the adapter.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.zaldeto.karst.adapter.GroupUserGridViewAdapter;
import com.zaldeto.karst.bean.MessageObject;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.solution.SolutionConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class GroupUserActivity extends AbActivity implements OnClickListener {
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	@ViewInject(R.id.online_gridView)
	ListView listView;
	String groupId;
	Context context;
	GroupUserGridViewAdapter groupUserGridViewAdapter;
	private List<MessageObject> gridList=new ArrayList<MessageObject>();
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDialog dialog;
	String createUserId="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_user);
		ViewUtils.inject(this);
		context=this;
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Requests time out after 10 seconds; a timeout reaches onFailure and shows the same toast
		// as any other failure.
		mAbHttpUtil.setTimeout(10*1000);
		// Needs a "groupId" extra; the members URL is built from it.
		groupId=this.getIntent().getExtras().getString("groupId");


		back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		initList();
		
	  
		
	}
	public void initList(){
		AbRequestParams params = new AbRequestParams();
		// The + "" turns the coordinates into strings for the request parameters.
		params.put("longitude", SolutionConfig.getLon()+"");
		params.put("latitude", SolutionConfig.getLat()+"");
        String token=context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null);
		AbRequestParams header = new AbRequestParams();
		// The token comes from the "user" preferences and is sent as a Bearer Authorization
		// header.
		header.put("Authorization", "Bearer "+token);
  
		System.out.println("groupId==="+Global.GROUP+"/"+ groupId+"/members");
		mAbHttpUtil.get(Global.GROUP+"/"+ groupId+"/members", params, header, new AbStringHttpResponseListener() {
					//获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("content",content);
						// A null or empty body is treated like a failed request and shows the same
						// toast.
						if (content != null  && !content.equals("")) {
							UserList be = new Gson().fromJson(content,
									UserList.class);

							
							// Any status other than "0" shows the server's msg text instead of the
							// list.
							if (be.getStatus().equals("0")) {
								gridList=be.getData();
								// commit() writes createUserId synchronously, so later readers of
								// the "user" preferences see it at once.
								context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("createUserId", be.getCreateUserId()).commit();
								// The adapter is created and attached only on the first successful
								// reply.
								if (groupUserGridViewAdapter == null) {
									groupUserGridViewAdapter = new GroupUserGridViewAdapter(context, gridList,groupId);
									listView.setAdapter(groupUserGridViewAdapter);
								}
								
							} else {
								AbToastUtil.showToast(context,
										be.getMsg());
							}
						} else {
							AbToastUtil.showToast(context,"网络正在加载中，请稍后再试");
						}
					}
	
					//开始执行前
					@Override
					public void onStart() {
						// 显示进度框
						dialog = new LoadingDialog(GroupUserActivity.this, "正在加载");
						// The dialog is stored in a field so that onFinish, which runs after both
						// success and failure, can dismiss it.
						dialog.show();
					}
					
					//失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(context,"网络正在加载中，请稍后再试");
					}
	
					//完成后调用，失败，成功
					@Override
					public void onFinish() {
						// 关闭进度框
						if(dialog!=null)
							dialog.dismiss();
					}
				});  

	}
	@Override
	public void onClick(View v) {
		// Only the two header back views are wired to this listener, so every click here leaves
		// the screen.
		finish();
		overridePendingTransition(0, R.anim.push_right_out);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
