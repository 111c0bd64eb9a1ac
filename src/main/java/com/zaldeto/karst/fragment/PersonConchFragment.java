/*
 * On every resume, loads the user's found treasures in a background task and shows one row per
 * record. It then reports the total amount to the handler given at construction. The list field is
 * both the adapter's data and the source for the sum, and it is changed only in onPostExecute on
 * the main thread. The empty-state layout shows whenever no rows are present, including after a
 * failed first load.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zaldeto.karst.R;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的花瓣：寻宝找到的花瓣记录，总数经handler(what=1)告诉PersonPriceActivity
 */
public class PersonConchFragment extends Fragment {

	private Activity activity;
	private ListView listView;
	private RelativeLayout statu_layout;
	/**
	 * Backing list of the adapter; it is refilled in place so the adapter keeps the same
	 * reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private Handler handler;
	private JCApplication jcApplication;
	private LoadingDialog dialog;

	/**
	 * The handler receives what=1 with arg1 set to the total amount.
	 */
	public PersonConchFragment(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// Stored because onCreateView and the task both need the activity.
		activity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_prices, container, false);
		jcApplication = (JCApplication) activity.getApplication();
		listView = (ListView) view.findViewById(R.id.listView);
		// Each map feeds name to the first text line and createdAt to the second; amount is kept
		// only for the sum.
		adapter = new SimpleAdapter(activity, list, android.R.layout.simple_list_item_2,
				new String[] { "name", "createdAt" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		statu_layout = (RelativeLayout) view.findViewById(R.id.statu_layout);
		return view;
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so returning to this screen refreshes the records and the
		// total.
		new GetConchAsyncTask().execute();
		super.onResume();
	}

	class GetConchAsyncTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			// A new dialog is made for each load and dismissed in onPostExecute whatever the
			// result.
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			try {
				// If HttpUtils returns null, building the JSONObject throws, the catch handles it,
				// and the result is null.
				String result = HttpUtils.getByHttpClient(activity, "https://apis.scenic.example/app/treasures", null,
						jcApplication.getToken());
				JSONObject jsonObject = new JSONObject(result);
				// optInt reads a missing status as 0, which counts as success. A missing data
				// array then throws and yields null.
				if (jsonObject.optInt("status") == 0) {
					JSONArray array = jsonObject.getJSONArray("data");
					List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject treasure = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("amount", treasure.optInt("amount"));
						// Name plus amount; a type named Shell with amount 3 becomes "Shell ×3". A
						// missing treasureType makes this line throw, which ends the load with
						// null.
						map.put("name", treasure.optJSONObject("treasureType").optString("name") + " ×" + treasure.optInt("amount"));
						map.put("createdAt", treasure.optString("createdAt"));
						found.add(map);
					}
					return found;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null stands for any failure; onPostExecute then keeps the previous rows.
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			dialog.dismiss();
			// On failure the old rows stay and no total is sent.
			if (result != null) {
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				int sum = 0;
				for (Map<String, Object> map : list) {
					// Each amount was stored as an Integer, so the cast holds; amounts 2 and 3
					// send arg1 = 5.
					sum += (Integer) map.get("amount");
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = sum;
				handler.sendMessage(msg);
			}
			// Runs after success and failure alike.
			statu_layout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			super.onPostExecute(result);
		}
	}
}
