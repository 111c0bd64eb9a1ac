/*
 * A city picker shown as a removable fragment. It reads a JSON array of objects from the assets
 * file city.json and lists each object's "State" value. Tapping a city broadcasts that value under
 * the action com.velverio.jcsr.update.city and removes the fragment, while tapping the cancel area
 * removes it without broadcasting. isShow tracks whether the picker is currently on screen.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.adapter.PersonCityAdapter;
import com.zaldeto.karst.bean.WholeCityEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreeningFragment extends Fragment {

	private FragmentManager fragmentManager;
	private LinearLayout cancle_layout;
	private Activity activity;
	/**
	 * Holds this fragment so the anonymous listeners can pass it to remove().
	 */
	private ScreeningFragment fragment;
	private ListView listView;
	private PersonCityAdapter adapter;
	private List<WholeCityEntity> list;
	private boolean isShow;

	public ScreeningFragment() {
	}

	public ScreeningFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void onAttach(Activity act) {
		activity = act;
		// A fragment built with the no-argument constructor has no manager yet, so it falls back
		// to the activity's own manager.
		if (fragmentManager == null) {
			fragmentManager = act.getFragmentManager();
		}
		super.onAttach(act);
	}

	public boolean isShow() {
		return isShow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = this;
		View view = inflater.inflate(R.layout.window_space_screening, null);
		list = new ArrayList<WholeCityEntity>();
		// The list is filled before the adapter is built, so the first draw already has the cities
		// without calling notify.
		parseJson();
		initControl(view);
		isShow = true;
		return view;
	}

	private void initControl(View view) {
		cancle_layout = (LinearLayout) view.findViewById(R.id.cancle_layout);
		cancle_layout.setOnClickListener(clickListener);

		listView = (ListView) view
				.findViewById(R.id.activity_city_listview);
		adapter = new PersonCityAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			WholeCityEntity wholeCityEntity = list.get(postion);
			String cities = wholeCityEntity.getState();

			// SpaceFellowFragment registers a receiver for this same action and reads the "city"
			// extra as its new hometown.
			Intent intent = new Intent("com.velverio.jcsr.update.city");
			intent.putExtra("city", cities);
			activity.sendBroadcast(intent);
			FragmentTransaction fts = fragmentManager.beginTransaction();
			fts.remove(fragment);
			// commitAllowingStateLoss still removes the picker after the activity's state is
			// saved, but the removal may not survive a restore.
			fts.commitAllowingStateLoss();
			// isShow() reports true only from view creation until the first pick, cancel or pause.
			isShow = false;
		}
	};

	/**
	 * 解析城市JSON
	 */
	private void parseJson() {

		// A read or parse error is caught and printed, leaving the list with whatever entries were
		// added before it, possibly none.
		try {
			InputStream inputStream = activity.getAssets().open("city.json");
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();

			String jsonString = new String(buffer, "UTF-8");

			JSONArray jsonArray = new JSONArray(jsonString);

			for (int i = 0; i < jsonArray.length(); i++) {
				WholeCityEntity cityBean = new WholeCityEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString gives an empty string when "State" is missing, so each array element
				// still yields one entry.
				cityBean.setState(jsonObject.optString("State"));
				list.add(cityBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FragmentTransaction fts = fragmentManager.beginTransaction();
			fts.remove(fragment);
			fts.commitAllowingStateLoss();
			isShow = false;
		}
	};

	@Override
	public void onPause() {
		isShow = false;
		super.onPause();
	}

}
