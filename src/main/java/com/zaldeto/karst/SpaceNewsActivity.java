/*
 * Lists the user's friends and a group summary, and opens chats from them. Each onResume starts
 * two background tasks: getGroupsAsc fetches groups and posts message 2 (no group) or 3 (groupBean
 * filled) to the handler, and WishFriendListAsc fetches friends into arrayList and posts message
 * 1. The handler, on the UI thread, switches between the add-group row and the group row, fills
 * the group texts and unread badge, ends the pull-to-refresh state and hands arrayList to the
 * adapter. Pulling the list header reruns only the friends task; tapping a friend opens
 * SingleTalkingActivity and tapping the group row opens GroupTalkingActivity.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.adapter.WishFriendAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.GroupBean;
import com.zaldeto.karst.bean.WishFriendBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 好友消息
 *
 */
public class SpaceNewsActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * A new dialog is created by each WishFriendListAsc in onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private LoadingDialog dialog;
	private PullToRefreshListView listView; //listview
	private WishFriendAdapter adapter;
	private JCApplication jcApplication;
	/**
	 * Shared by the adapter, the handler and onItemClick; WishFriendListAsc replaces the reference
	 * with the parsed list, and the handler then passes it to adapter.upDate.
	 */
	private ArrayList<WishFriendBean> arrayList;	
	private RelativeLayout back_layout;
	private TextView spinner_nav;
	private RelativeLayout friend_add_group;
	private RelativeLayout friend_group_name;
	private ImageView btn_ctg;
	private TextView group_name, group_data, group_msg;
	private RelativeLayout group_msg_num_layout;
	private TextView group_msg_num;
	/**
	 * Set by getGroupsAsc when the groups array is non-empty and parses; read by handler case 3
	 * and the group-row click.
	 */
	private GroupBean groupBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_news);
		jcApplication = (JCApplication)getApplication();
		
		arrayList = new ArrayList<WishFriendBean>();
		initControl();
	}

	private void initControl(){
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
		// Both the back area and btn_ctg close the screen with the same slide-out animation.
		back_layout.setOnClickListener(baClickListener);
		btn_ctg.setOnClickListener(baClickListener);

		spinner_nav = (TextView)findViewById(R.id.spinner_nav);
		spinner_nav.setText("好友消息");
		
		friend_add_group = (RelativeLayout)findViewById(R.id.friend_add_group);
		friend_group_name = (RelativeLayout)findViewById(R.id.friend_group_name);
		group_name = (TextView)findViewById(R.id.group_name);
		group_data = (TextView)findViewById(R.id.group_data);
		group_msg = (TextView)findViewById(R.id.group_msg);
		group_msg_num_layout = (RelativeLayout)findViewById(R.id.group_msg_num_layout);
		group_msg_num = (TextView)findViewById(R.id.group_msg_num);
		
		listView = (PullToRefreshListView)findViewById(R.id.friends_listView);
		// The adapter starts with the empty list from onCreate and gets rows only through
		// adapter.upDate in the handler.
		adapter = new WishFriendAdapter(SpaceNewsActivity.this, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(onRefreshListener);
		friend_add_group.setOnClickListener(clickListener);
		friend_group_name.setOnClickListener(clickListener);
	}
	
	/****
	 * 监听返回按钮
	 */
	private View.OnClickListener baClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SpaceNewsActivity.this.finish();
			SpaceNewsActivity.this.overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	/****
	 * 监听listView下拉刷新
	 */
		private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the abbreviated date and time of this pull.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only a header pull reloads the friends; otherwise the label changes but nothing
				// is fetched.
				if (refreshView.isHeaderShown()) {
					new WishFriendListAsc().execute();
				}
			}
		};
		
	//监听群组
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.friend_add_group://添加群组
				Intent intent = new Intent(SpaceNewsActivity.this,GroupActivity.class);
				// On return, onResume reruns getGroupsAsc, so the add-group or group row reflects
				// any change.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.friend_group_name://群组与群聊
				Intent intent1 = new Intent(SpaceNewsActivity.this,GroupTalkingActivity.class);
				Bundle bundle = new Bundle();
				// Passes the group's code as groupId to the group chat screen.
				bundle.putString("groupId",groupBean.getCode());
				intent1.putExtras(bundle);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

		}
	};
	
	@Override
	public void onResume(){
		// Both lists are fetched on every resume, so returning from a chat or group screen
		// refreshes them; the two tasks run independently and report through the handler.
		new getGroupsAsc().execute();
		new WishFriendListAsc().execute();
		super.onResume();
	}
	
	/***
	 * 获取心愿好友数据
	 */
	class WishFriendListAsc extends AsyncTask<Map<String, Object>, Void, Boolean>{

				@Override
				protected void onPreExecute() {
					dialog = new LoadingDialog(SpaceNewsActivity.this, "正在加载");
					dialog.show();
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					try {
						// Authenticated GET; only status 0 with a parsable data array counts as
						// success.
						String result = HttpUtils.getByHttpClient(SpaceNewsActivity.this, "https://service.example/app/friends", null, jcApplication.getToken());
						Log.v("tag", "好友列表: "+result);
						if (result != null) {
							try{
								JSONObject jsonObject= new JSONObject(result);
								int code = jsonObject.getInt("status");
								if(code == 0){
									JSONArray jsonArray =  jsonObject.getJSONArray("data");
									// Each array element is copied out as a string so
									// WishFriendBean.parse can build the list from them.
									String [] json =  new String[jsonArray.length()]  ;//有n个元素的字符串数组
									for(int i = 0; i < jsonArray.length(); i++){
										json[i] = jsonArray.getString(i);//数组元素赋值
									}
									// Assigned on the background thread; the UI sees the new list
									// only when handler case 1 passes it to the adapter.
									arrayList = WishFriendBean.parse(json);
									if(arrayList != null){
										return true;
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if(dialog != null){
						dialog.dismiss();
					}
					// On failure the refresh header is closed here and the error is shown.
					if(result){
						// Success goes through the handler, whose case 1 also ends the refresh and
						// updates the adapter.
						handler.sendEmptyMessage(1);
					}else{
						listView.onRefreshComplete(); //关闭刷新
						Toast.makeText(SpaceNewsActivity.this, "网络不通,请检查网络", Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			}
	
	//获取群信息
			class getGroupsAsc extends AsyncTask<Map<String, Object>, Void, Boolean>{
				
						/**
						 * Results reach the UI through handler messages sent from this method, not
						 * through its return value.
						 */
						@Override
						protected Boolean doInBackground(Map<String, Object>... params) {
							try {
								String result = HttpUtils.getByHttpClient(SpaceNewsActivity.this,"https://service.example/app/groups", null, jcApplication.getToken());
								Log.v("tag","获取群消息: "+result);
								if (result != null) {
									try{
										JSONObject jsonObject= new JSONObject(result);
										int code = jsonObject.getInt("status");
										if(code == 0){
											JSONArray jsonArray =  jsonObject.getJSONArray("data");
											// An empty data array means no group, so message 2
											// shows the add-group row; otherwise the array is
											// parsed into groupBean and message 3 shows its
											// details.
											if(jsonArray.length() == 0){
												handler.sendEmptyMessage(2);
											}else{
												groupBean = GroupBean.parse(jsonArray);
												if(groupBean != null){
													handler.sendEmptyMessage(3);
												}
											} 
										}else{
											String msg = jsonObject.getString("msg");
											// These two server messages clear the shared token,
											// which logs the user out across the app.
											if(msg.contains("尚未登录") || msg.contains("用户不存在")){
												jcApplication.setToken(null); //清空userToken
											}
										}
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					}
	
	/**
	 * 更新UI
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				listView.onRefreshComplete(); //关闭刷新
				adapter.upDate(arrayList);
				break;
			case 2:
				friend_add_group.setVisibility(View.VISIBLE);
				friend_group_name.setVisibility(View.GONE);
				break;
			case 3:
				friend_group_name.setVisibility(View.VISIBLE);
				friend_add_group.setVisibility(View.GONE);
				group_name.setText(groupBean.getName().toString());
				group_data.setText(groupBean.getLatestMsgAt().toString());
				group_msg.setText(groupBean.getContent());
				// number is the unread count: zero hides the badge, and any other value is shown
				// as text, e.g. 5 shows "5".
				int number = groupBean.getNumber();
				if(number == 0){
					group_msg_num_layout.setVisibility(View.GONE);
				}else if(number != 0){
					group_msg_num_layout.setVisibility(View.VISIBLE);
					group_msg_num.setText(number+"");
				}
				break;
			}
		}
	};
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 maps the list position to arrayList because PullToRefreshListView counts
		// its refresh header as row 0; tapping the first friend gives position 1 and index 0.
		WishFriendBean bean = arrayList.get(position-1);
		Intent intent = new Intent(SpaceNewsActivity.this,SingleTalkingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("friendId", bean.getFriendId());
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
	
	/***
	 * 重写物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide-out animation as the back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
