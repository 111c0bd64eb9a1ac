/*
 * Shows the signed-in user's prizes. Every time the fragment resumes, GetNewsAsyncTask shows a
 * loading dialog and fetches the prize list with the application token. It then shows or hides the
 * empty-state layout, hands the list to the adapter and sends the prize count to the handler given
 * at construction. Tapping a prize opens PersonPriceQRcodeActivity, but only if the prize is not
 * overdue.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldeto.karst.PersonPriceQRcodeActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.adapter.PersonPriceAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的奖品
 * 
 */
public class PersonPriceFragment extends Fragment {

	private Activity activity;
	private ListView listView;
	private PersonPriceAdapter adapter;
	private List<MyPrizeBean> list;
	/**
	 * After each successful load this handler receives a message with what = 2 and arg1 = prize
	 * count; the no-argument constructor uses a new Handler bound to the creating thread's looper.
	 */
	private Handler handler;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private RelativeLayout statu_layout;

	public PersonPriceFragment() {
		this(new Handler());
	}

	public PersonPriceFragment(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// onCreateView, the adapter, the click listener and the task all use this activity, so
		// attachment must happen before any of them runs.
		activity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_prices,
				container, false);
		jcApplication = (JCApplication) activity.getApplication();
		// The list starts empty rather than null, so the adapter has something to show before the
		// first fetch returns.
		list = new ArrayList<MyPrizeBean>();
		initControl(view);

		return view;
	}

	@Override
	public void onResume() {
		// The fetch runs on every resume, not only the first, so coming back from the QR code
		// screen reloads the prizes.
		new GetNewsAsyncTask().execute();
		super.onResume();
	}

	private void initControl(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new PersonPriceAdapter(activity, list, jcApplication
				.getToken());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		statu_layout = (RelativeLayout) view.findViewById(R.id.statu_layout);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int poistion,
				long id) {
			MyPrizeBean bean = (MyPrizeBean) adapter.getItem(poistion);
			// Overdue prizes only show a toast; the others are passed whole as the "bean" extra,
			// which requires MyPrizeBean to be Serializable or Parcelable.
			if (!bean.isOverdue()) {
				Intent intent = new Intent();
				intent.setClass(activity, PersonPriceQRcodeActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				// The slide-in animation replaces the default activity transition and must be set
				// right after startActivity.
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(activity, "奖品已过期!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class GetNewsAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = "https://apis.scenic.example/app/prizes";
				String result = HttpUtils.getByHttpClient(activity, url, null,
						jcApplication.getToken());
				System.out.println("我的奖品result: " + result);
				// Success needs three things: a non-null response, a status of 0 and a non-null
				// result from parse. Any exception, such as a missing "data" key, falls through to
				// false.
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int statu = jsonObject.optInt("status");
					if (statu == 0) {
						// The list field is replaced on the background thread; if parse throws,
						// the previous list stays in place.
						list = MyPrizeBean.parse(jsonObject.getString("data"));
						if (list != null)
							return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// The empty-state check uses the list contents, not the result, so a failed load still
			// shows entries from an earlier load.
			if (list != null && list.size() > 0) {
				statu_layout.setVisibility(View.GONE);
			} else {
				statu_layout.setVisibility(View.VISIBLE);
			}
			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();

				Message msg = new Message();
				msg.what = 2;
				// For example, 3 parsed prizes produce a message with what 2 and arg1 3.
				msg.arg1 = list.size();
				handler.sendMessage(msg);
			}

			super.onPostExecute(result);
		}
	}

}
