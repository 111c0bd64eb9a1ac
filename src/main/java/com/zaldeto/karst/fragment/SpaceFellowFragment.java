/*
 * Lists fellow townspeople near the user. It queries the tourist-track service with type "homie",
 * the current SolutionConfig coordinates and a hometown. The hometown first comes from the profile
 * bean and is later replaced by the city that ScreeningFragment broadcasts. A load runs when the
 * view is created, when that broadcast arrives and when the user pulls down from the header. Each
 * load runs TownsManListAsc, which shows a dialog, parses the "data" array into WishTownsBean
 * entries, updates the adapter and toggles the "没有发现老乡" empty state.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.R;
import com.zaldeto.karst.adapter.WishTownsAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.bean.WishTownsBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.solution.SolutionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻找老乡
 * 
 * 
 */
public class SpaceFellowFragment extends Fragment {

	private Activity activity;
	private RelativeLayout statu_layout;
	private PullToRefreshListView listView;
	private WishTownsAdapter adapter;
	private ArrayList<WishTownsBean> arrayList;
	private WishTownsBean townsBean;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private String hometown;
	/**
	 * Must be non-null by onCreateView, which calls getHometown on it without a check.
	 */
	private PersonProfileBean personProfileBean;
	private TextView statu_text;
	// 广播接收者
	private BroadcastReceivers receivers;

	public SpaceFellowFragment() {
	}

	public SpaceFellowFragment(PersonProfileBean bean) {
		personProfileBean = bean;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
		if (personProfileBean == null) {
			// With the no-argument constructor, the profile falls back to the hosting activity's
			// "bean" intent extra.
			personProfileBean = (PersonProfileBean) act.getIntent().getSerializableExtra("bean");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wish_wall_friends,
				container, false);
		jcApplication = (JCApplication) getActivity().getApplication();
		arrayList = new ArrayList<WishTownsBean>();

		receivers = new BroadcastReceivers();
		IntentFilter filter = new IntentFilter(
				"com.velverio.jcsr.update.city");
		// This registration is paired with unregisterReceiver in onDestroy.
		activity.registerReceiver(receivers, filter);
		initControl(view);
		// This initial hometown is the one sent in the first query and in later pulls, until a
		// city broadcast replaces it.
		hometown = personProfileBean.getHometown();

		// The same four keys are built again in the receiver and the refresh listener; only
		// hometown can differ between them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "homie");
		map.put("longitude", SolutionConfig.getLon());
		map.put("latitude", SolutionConfig.getLat());
		map.put("hometown", hometown);
		new TownsManListAsc().execute(map);

		return view;
	}

	// 广播接收者
	private class BroadcastReceivers extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velverio.jcsr.update.city")) {
				// Saving the picked city in the field makes later pull-to-refresh queries use it
				// too.
				hometown = intent.getStringExtra("city");

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "homie");
				map.put("longitude", SolutionConfig.getLon());
				map.put("latitude", SolutionConfig.getLat());
				map.put("hometown", hometown);
				new TownsManListAsc().execute(map);
			}
		}
	}

	private void initControl(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.friends_listView);
		adapter = new WishTownsAdapter(activity, arrayList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		statu_layout = (RelativeLayout) view.findViewById(R.id.statu_layout);
		statu_text = (TextView) view.findViewById(R.id.statu_text);
		statu_text.setText("没有发现老乡");
		statu_layout.setVisibility(View.GONE);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Shows the current date and time in abbreviated form as the pull header's
			// last-updated label.
			String label = DateUtils.formatDateTime(
					activity.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Only a pull from the header starts a reload.
			if (refreshView.isHeaderShown()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "homie");
				map.put("longitude", SolutionConfig.getLon());
				map.put("latitude", SolutionConfig.getLat());
				map.put("hometown", hometown);
				new TownsManListAsc().execute(map);
			}
		}
	};

	class TownsManListAsc extends AsyncTask<Map<String, Object>, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			try {
				String url = "https://apis.scenic.example/app/tourist-track";
				String result = HttpUtils.getByHttpClient(activity, url,
						params[0], jcApplication.getToken());
				Log.v("tag", "townsMan: " + result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("data");
							// getString turns each element into a string, so object elements reach
							// WishTownsBean.parse as their JSON text.
							String[] strings = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								strings[i] = array.getString(i);
							}
							// arrayList is replaced on the background thread. A status of 0 gives
							// true after parsing; a null response, any other status or an
							// exception gives false.
							arrayList = WishTownsBean.parse(strings);

							if (townsBean != null) {
								return true;
							} else {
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
			// The dialog may be null if onPostExecute runs without onPreExecute having set it.
			if (dialog != null) {
				dialog.dismiss();
			}
			// The pull indicator is stopped whether or not the load succeeded.
			listView.onRefreshComplete();
			// After a failure arrayList still holds the last parsed list, so the empty state
			// reflects that list.
			if (arrayList != null && arrayList.size() > 0) {
				statu_layout.setVisibility(View.GONE);
			} else {
				statu_layout.setVisibility(View.VISIBLE);
			}
			if (result) {
				// The adapter receives new data only on success.
				adapter.upDate(arrayList);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(receivers);
		super.onDestroy();
	}
}
