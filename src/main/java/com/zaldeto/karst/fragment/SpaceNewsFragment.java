/*
 * Shows a friend list and a single group row, both loaded from the server with the application's
 * token each time the fragment resumes. Two AsyncTasks fetch JSON off the main thread. They store
 * their results in shared fields (arrayList, groupBean) and post numbered messages to the handler,
 * which updates the views. Pulling the list down reloads friends only. Tapping a friend opens a
 * one-to-one chat, and tapping the group area opens either group creation or the group chat.
 * initControl runs in onCreateView before onResume starts the tasks, since the task results touch
 * the views it binds.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.GroupActivity;
import com.zaldeto.karst.GroupTalkingActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.SingleTalkingActivity;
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

public class SpaceNewsFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Host set in onAttach and used as the context for the dialog, the adapter, the HTTP calls and
	 * the intents.
	 */
	private Activity activity;
	
	private PullToRefreshListView listView;
	private WishFriendAdapter adapter;
	/**
	 * The friends task replaces this whole list with the parsed one; the handler then passes the
	 * new reference to the adapter.
	 */
	private ArrayList<WishFriendBean> arrayList;
	
	private LoadingDialog dialog;
	private RelativeLayout friend_add_group,friend_group_name,group_msg_num_layout;
	private TextView group_name,group_data,group_msg,group_msg_num;
	
	private JCApplication jcApplication;
	
	/**
	 * The groups task writes this off the main thread; handler case 3 reads it, and so does the
	 * group row's click, which sends its code.
	 */
	private GroupBean groupBean;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wish_wall_news,
				container, false);
		
		jcApplication = (JCApplication) getActivity().getApplication();
		arrayList = new ArrayList<WishFriendBean>();
		//初始化控件
		initControl(rootView);
		
		return rootView;
	}
	
	/**
	 * Both loads restart on every resume, so coming back from a chat or from group creation
	 * refreshes the screen.
	 */
	@Override
	public void onResume() {
		//获取群消息
		new getGroupsAsc().execute();
		//获取好友列表
		new WishFriendListAsc().execute();
		super.onResume();
	}
	
	/*
	 * 初始化控件
	 */
	private void initControl(View rootView){
		friend_add_group = (RelativeLayout) rootView.findViewById(R.id.friend_add_group);
		friend_group_name = (RelativeLayout) rootView.findViewById(R.id.friend_group_name);
		group_name = (TextView) rootView.findViewById(R.id.group_name);
		group_data = (TextView) rootView.findViewById(R.id.group_data);
		group_msg = (TextView) rootView.findViewById(R.id.group_msg);
		group_msg_num_layout = (RelativeLayout) rootView.findViewById(R.id.group_msg_num_layout);
		group_msg_num = (TextView) rootView.findViewById(R.id.group_msg_num);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.friends_listView);
		
		// The adapter starts with the empty list made in onCreateView; later lists reach it only
		// through upDate.
		adapter = new WishFriendAdapter(activity,arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(onRefreshListener);
		
		friend_add_group.setOnClickListener(clickListener);
		friend_group_name.setOnClickListener(clickListener);
	}
	
	/**
	 * The handler is built with the fragment, so its messages run on that thread (normally the
	 * main one) and may touch views. Message 1 shows the new friends, 2 shows the add-group row,
	 * and 3 fills the group row from groupBean.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.onRefreshComplete() ;
				adapter.upDate(arrayList);
				break;
			case 2:
				//添加群聊天
				friend_add_group.setVisibility(View.VISIBLE);
				friend_group_name.setVisibility(View.GONE);
				break;
			case 3:
				friend_group_name.setVisibility(View.VISIBLE);
				friend_add_group.setVisibility(View.GONE);
				group_name.setText(groupBean.getName().toString());
				group_data.setText(groupBean.getLatestMsgAt().toString());
				group_msg.setText(groupBean.getContent());
				// The unread count drives the badge: 0 hides it, and 5 shows it with the text "5".
				int number = groupBean.getNumber();
				if(number==0){
					group_msg_num_layout.setVisibility(View.GONE);
				}else {
					group_msg_num_layout.setVisibility(View.VISIBLE);
					group_msg_num.setText(number+"");
				}
				break;
			}
		}

	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.friend_add_group:
				intent = new Intent(activity,GroupActivity.class);
				// Group creation is started with request code 0 and a left-push transition.
				startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.friend_group_name:
				intent = new Intent(activity,GroupTalkingActivity.class);
				Bundle bundle = new Bundle();
				// The chat screen gets the group's code under the key "groupId".
				bundle.putString("groupId", groupBean.getCode());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	
	/*
	 * 下拉刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The label is the current date and time in abbreviated form, shown as the header's
			// last-updated text.
			String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
			// 下拉刷新
			if (refreshView.isHeaderShown()) {
				new WishFriendListAsc().execute();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list's header takes position 0, so list positions are one ahead of
		// the adapter's indices.
		WishFriendBean bean = (WishFriendBean) adapter.getItem(position-1);
		Intent intent = new Intent(activity,SingleTalkingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("friendId", bean.getFriendId());
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/*
	 * 获取好友列表
	 */
	class WishFriendListAsc extends AsyncTask<Map<String, Object>, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Each run creates a new dialog and stores it in the shared field, so onPostExecute
			// dismisses the latest one.
			dialog = new LoadingDialog(activity,"正在加载");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			try {
				String url = "https://app-api.example/app/friends";
				String result = HttpUtils.getByHttpClient(activity,url,null,jcApplication.getToken());
				Log.v("tag", "好友列表: "+result);
				if(result!=null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if(status == 0){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// Each data element is read as its JSON text, so object entries reach
							// WishFriendBean.parse as strings.
							String[] records = new String[jsonArray.length()];
							for(int i=0 ; i< jsonArray.length(); i++){
								records[i] = jsonArray.getString(i);
							}
							// Success needs status 0 and a non-null parse. Network, JSON and other
							// exceptions are printed and yield false.
							arrayList = WishFriendBean.parse(records);
							if(arrayList!=null){
								return true;
							}
						}
					} catch (JSONException e) {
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
			if(dialog!=null){
				dialog.dismiss();
			}
			// Only a successful load posts message 1. On failure the list is left as it was.
			listView.onRefreshComplete();
			if(result){
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
	}
	
	/*
	 * 获取群消息
	 */
	class getGroupsAsc extends AsyncTask<Map<String, Object>, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			try {
				String url = "https://app-api.example/app/groups";
				String result = HttpUtils.getByHttpClient(activity, url, null,jcApplication.getToken());
				Log.v("tag", "获取群消息: " + result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// An empty data array means there is no group, so message 2 offers the
							// add-group row instead.
							if(jsonArray.length()==0){
								handler.sendEmptyMessage(2);
							}else{
								// The whole array goes to GroupBean.parse. A null result posts no
								// message and leaves both rows as they were.
								groupBean = GroupBean.parse(jsonArray);
								if(groupBean!=null){
									handler.sendEmptyMessage(3);
								}
							}
						}else {
							// On a non-zero status, a msg containing either checked phrase sets
							// the stored token to null. A missing msg throws a JSONException,
							// which is caught below.
							String msg = jsonObject.getString("msg");
							if(msg.contains("尚未登录")||msg.contains("用户不存在")){
								jcApplication.setToken(null);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false on every path; the views change only through the handler messages
			// posted above.
			return false;
		}
	}
	
}
