/*
 * Shows the discovery home page with four entry rows and routes each tap by login state and
 * profile completeness. onResume starts GetProfileAsyncTask whenever a token is present; the task
 * fetches the profile off the UI thread and stores it in personProfileBean, or clears the
 * application token when the server says the user is not logged in or does not exist. The click
 * listener reads that token and field. Without a token every row opens LoginActivity for result.
 * The wish row then needs nothing more, while the other three rows also need a loaded, complete
 * profile before they open SpaceFindActivity with a type code. onActivityResult only warns when
 * the login screen returns with no token.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.popwin.DialogPopupWindow;

import org.json.JSONObject;

/***
 * 发现页面
 */
public class SpaceHomeActivity extends Activity{
	/**
	 * Request code shared by every login redirect in the click listener, matched in
	 * onActivityResult to know the login screen has returned.
	 */
	private static final int requestCodeLogin = 20018;
	private TextView title;
	private RelativeLayout back_layout;
	
	private RelativeLayout space_wish_layout; //心愿
	private RelativeLayout space_friends_layout; //找朋友
	private RelativeLayout space_fellow_layout; //同行
	private RelativeLayout space_news_layout; //好友消息
	/**
	 * Holds the shared login token; a null token means logged out for every check in this class.
	 */
	private JCApplication jcApplication;
	/**
	 * Filled only by GetProfileAsyncTask; stays null until a fetch succeeds, and a refetch that
	 * gets a non-zero status leaves the earlier value in place.
	 */
	private PersonProfileBean personProfileBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_home);
		jcApplication = (JCApplication)getApplication();//获得全局变量jcApplication
		initControl();
	}
	
	@Override
	public void onResume(){
		// Runs on every return to this page, including after LoginActivity closes, so the profile
		// is fetched as soon as a token appears and refreshed on later visits.
		if(jcApplication.getToken() != null){//验证用户是否已登录
			new GetProfileAsyncTask().execute();
		}
		super.onResume();
	}
	
	private void initControl(){
		title = (TextView)findViewById(R.id.spinner_nav);
		title.setText("发现");
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		back_layout.setVisibility(View.GONE);
		
		space_wish_layout = (RelativeLayout)findViewById(R.id.space_wish_layout);
		space_friends_layout = (RelativeLayout)findViewById(R.id.space_friends_layout);
		space_fellow_layout = (RelativeLayout)findViewById(R.id.space_fellow_layout);
		space_news_layout = (RelativeLayout)findViewById(R.id.space_news_layout);
		
		// One listener serves all four rows and tells them apart by view id.
		space_wish_layout.setOnClickListener(clickListener);
		space_friends_layout.setOnClickListener(clickListener);
		space_fellow_layout.setOnClickListener(clickListener);
		space_news_layout.setOnClickListener(clickListener);
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			String nickName = "";
			String homeTown = "";
			switch (v.getId()) {
			// Wishes need only a login; unlike the other rows they do not wait for the profile.
			case R.id.space_wish_layout://心愿  
				if(jcApplication.getToken() == null){//验证用户是否已登录
					intent.setClass(SpaceHomeActivity.this, LoginActivity.class);
					startActivityForResult(intent,requestCodeLogin);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_zreo_out);
				}else{
					intent.setClass(SpaceHomeActivity.this, SpaceWishActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.space_friends_layout://找朋友
				if(jcApplication.getToken() == null){//验证用户是否已登录
					intent.setClass(SpaceHomeActivity.this, LoginActivity.class);
					startActivityForResult(intent,requestCodeLogin);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_zreo_out);
				}else if(personProfileBean == null){//个人资料尚未获取
					// personProfileBean is set only by GetProfileAsyncTask. A tap before that task
					// finishes, or after it failed, asks the user to try again.
					Toast.makeText(SpaceHomeActivity.this, "网络正在加载中，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					nickName = personProfileBean.getNickname();
					homeTown = personProfileBean.getHometown();
					// A profile counts as incomplete when the nickname is the default 无名氏 or the
					// hometown is null or empty; then DialogPopupWindow, anchored at the tapped
					// row, is shown instead of SpaceFindActivity.
					if("无名氏".equals(nickName)||homeTown == null||homeTown.isEmpty()){
						DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(SpaceHomeActivity.this, v, personProfileBean);
						dialogPopupWindow.showWindow();
					}else{
						intent.setClass(SpaceHomeActivity.this, SpaceFindActivity.class);
						// One SpaceFindActivity serves three rows: the "type" extra picks the mode
						// and "bean" carries the profile, so PersonProfileBean must be storable in
						// an Intent.
						intent.putExtra("type", 2); //2表示找朋友
						intent.putExtra("bean", personProfileBean);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				break;
			// Same login, loading and completeness checks as the friends row; only the type code
			// differs.
			case R.id.space_fellow_layout://同行
				if(jcApplication.getToken() == null){//验证用户是否已登录
					intent.setClass(SpaceHomeActivity.this, LoginActivity.class);
					startActivityForResult(intent,requestCodeLogin);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_zreo_out);
				}else if(personProfileBean == null){//个人资料尚未获取
					Toast.makeText(SpaceHomeActivity.this, "网络正在加载中，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					nickName = personProfileBean.getNickname();
					homeTown = personProfileBean.getHometown();
					if("无名氏".equals(nickName)||homeTown == null||homeTown.isEmpty()){
						DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(SpaceHomeActivity.this, v, personProfileBean);
						dialogPopupWindow.showWindow();
					}else{
						intent.setClass(SpaceHomeActivity.this, SpaceFindActivity.class);
						intent.putExtra("type", 3); //3表示找同行
						intent.putExtra("bean", personProfileBean);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				break;
			// Same checks again, sending type 1.
			case R.id.space_news_layout://好友消息
				if(jcApplication.getToken() == null){//验证用户是否已登录
					intent.setClass(SpaceHomeActivity.this, LoginActivity.class);
					startActivityForResult(intent,requestCodeLogin);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_zreo_out);
				}else if(personProfileBean == null){//个人资料尚未获取
					Toast.makeText(SpaceHomeActivity.this, "网络正在加载中，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					nickName = personProfileBean.getNickname();
					homeTown = personProfileBean.getHometown();
					if("无名氏".equals(nickName)||homeTown == null||homeTown.isEmpty()){
						DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(SpaceHomeActivity.this, v, personProfileBean);
						dialogPopupWindow.showWindow();
					}else{
						intent.setClass(SpaceHomeActivity.this, SpaceFindActivity.class);
						intent.putExtra("type", 1); //1表示朋友消息
						intent.putExtra("bean", personProfileBean);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	//登录操作后返回
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,Intent data ) { 
		// Android calls this before onResume, so a successful login leads to the profile fetch in
		// onResume; here only a still-null token is reported.
		switch(requestCode){
		case requestCodeLogin: //登录
			String token = jcApplication.getToken();
			if(token == null){//验证用户是否已登录
				Toast.makeText(this, "您尚未登录,请登录后再试!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/***
	 * 获取个人信息
	 */
	class GetProfileAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// Authenticated GET with the current token; a null result falls through to false.
				String result = HttpUtils.getByHttpClient(SpaceHomeActivity.this, "https://service.example/app/auth/profile", null, jcApplication.getToken());

				System.out.println("获取个人资料："+result);
				if (result != null) {
					JSONObject jsonObject= new JSONObject(result);
					// Status 0 means success, and "data" holds the profile JSON as a string for
					// PersonProfileBean.parse.
					int code = jsonObject.getInt("status");
					if(code == 0){
						String data = jsonObject.getString("data");
						personProfileBean = PersonProfileBean.parse(data);
						if(personProfileBean != null){
							return true;
						}
					}else{//获取用户信息失败
						String msg = jsonObject.getString("msg");
						// Clearing the token makes the next tap route to LoginActivity and stops
						// onResume from fetching again.
						if(msg.contains("尚未登录") || msg.contains("用户不存在")){
							jcApplication.setToken(null); //清空userToken
						}
					}
				}
			} catch (Exception e) {
				// Any network or JSON exception ends in the false return below.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
			}
			super.onPostExecute(result);
		}
		
	}
}
