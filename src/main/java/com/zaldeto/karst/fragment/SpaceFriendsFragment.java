/*
 * Lists nearby people from the tourist-track service. It sends the current SolutionConfig
 * coordinates with a fixed distance of 200. WishSKYListAsc runs once when the view is created and
 * again on each pull from the header. Each run shows a loading dialog, parses the "data" array
 * into WishTownsBean entries and passes the resulting list to WishSkyAdapter. It then shows the
 * empty-state layout when that list is empty or null.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.R;
import com.zaldeto.karst.adapter.WishSkyAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.WishTownsBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.solution.SolutionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的朋友
 * 
 * 
 */
public class SpaceFriendsFragment extends Fragment {

	private Activity activity;
	private RelativeLayout statu_layout;
	private PullToRefreshListView listView;
	private WishSkyAdapter adapter;
	private ArrayList<WishTownsBean> arrayList;
	/**
	 * doInBackground returns true only when this is non-null after a status-0 reply; onPostExecute
	 * updates the adapter whatever the result is.
	 */
	private WishTownsBean skyBean;
	private JCApplication jcApplication;
	private LoadingDialog dialog;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wish_wall_friends,
				container, false);
		jcApplication = (JCApplication) getActivity().getApplication();
		// An empty list rather than null gives the adapter something to hold before the first
		// reply.
		arrayList = new ArrayList<WishTownsBean>();
		initControl(view);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("longitude", SolutionConfig.getLon());
		map.put("latitude", SolutionConfig.getLat());
		// The refresh listener sends the same three keys with the same fixed distance.
		map.put("distance", 200);
		System.out.println(SolutionConfig.getLon()+",  "+SolutionConfig.getLat());
		new WishSKYListAsc().execute(map);

		return view;
	}

	private void initControl(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.friends_listView);
		adapter = new WishSkyAdapter(activity, arrayList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		statu_layout = (RelativeLayout) view.findViewById(R.id.statu_layout);
		// The empty state is hidden until the first load finishes.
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
				map.put("longitude", SolutionConfig.getLon());
				map.put("latitude", SolutionConfig.getLat());
				map.put("distance", 200);
				new WishSKYListAsc().execute(map);
			}
		}
	};

	class WishSKYListAsc extends AsyncTask<Map<String, Object>, Void, Boolean> {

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
				System.out.println(result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONArray array = jsonObject.getJSONArray("data");
						String[] strings = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							// getString turns each element into a string, so object elements reach
							// WishTownsBean.parse as their JSON text.
							strings[i] = array.getString(i);
						}
						// arrayList is replaced on the background thread; a null response or an
						// exception leaves the previous list in place.
						arrayList = WishTownsBean.parse(strings);

						if (skyBean != null) {
							return true;
						}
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
			// A null or empty list shows the empty-state layout; any entries hide it.
			if (arrayList != null && arrayList.size() > 0) {
				statu_layout.setVisibility(View.GONE);
			} else {
				statu_layout.setVisibility(View.VISIBLE);
			}

			listView.onRefreshComplete();
			// The adapter is updated even after a failed load, so it gets whatever arrayList
			// holds, either the last parsed list or the initial empty one.
			adapter.upDate(arrayList);
			super.onPostExecute(result);
		}
	}
}
