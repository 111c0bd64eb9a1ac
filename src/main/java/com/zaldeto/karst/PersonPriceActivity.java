/*
 * Hosts two tabs, a petal list fragment and a prize list fragment, switched by two header text
 * views that swap highlight styles. Both fragments are built with the activity's handler. Message
 * 1 updates the petal tab label and message 2 the prize tab label. On every onResume,
 * GetPriceAsyncTask fetches the prize list with the user's token. On success it sends message 2
 * with the list size, so the prize count refreshes even while the petal tab is shown.
 */
package com.zaldeto.karst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.fragment.PersonConchFragment;
import com.zaldeto.karst.fragment.PersonPriceFragment;
import com.zaldeto.karst.https.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonPriceActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView back;
	private RelativeLayout backLayout;
	private TextView spinner_nav;

	private RelativeLayout top_menu;
	private TextView mine_box;
	private TextView mine_price;

	private JCApplication jcApplication;
	/**
	 * Replaced wholesale by each successful fetch; only its size is used here.
	 */
	private List<MyPrizeBean> listPrize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_price);
		jcApplication = (JCApplication) getApplication();

		listPrize = new ArrayList<MyPrizeBean>();
		FragmentManager m = getSupportFragmentManager();
		FragmentTransaction t = m.beginTransaction();
		// Added without a tag, so the first tap on the petal tab finds no "box" fragment and
		// builds a new instance.
		PersonConchFragment conchFragment = new PersonConchFragment(handler);
		t.replace(R.id.fragment, conchFragment);
		// commitAllowingStateLoss lets the transaction run even after state has been saved, but
		// the change may be lost if the activity is later restored.
		t.commitAllowingStateLoss();
		initControl();
	}

	private void initControl() {
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(ImageView.VISIBLE);
		back.setOnClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		// The title is hidden and the two-tab top menu is shown in its place.
		spinner_nav.setVisibility(ImageView.GONE);

		top_menu = (RelativeLayout) findViewById(R.id.top_menu);
		top_menu.setVisibility(RelativeLayout.VISIBLE);
		mine_box = (TextView) findViewById(R.id.mine_box);
		mine_box.setOnClickListener(this);
		mine_price = (TextView) findViewById(R.id.mine_price);
		mine_price.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on each resume, including the first, so the prize count is re-read whenever the
		// screen returns to the front.
		new GetPriceAsyncTask().execute();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, but only the two tab branches commit it.
		FragmentManager m = getSupportFragmentManager();
		FragmentTransaction t = m.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_ctg:
		case R.id.back_layout:
			PersonPriceActivity.this.finish();
			PersonPriceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.mine_box:
			mine_box.setBackgroundResource(R.drawable.person_conch_select);
			mine_box.setTextColor(getResources().getColor(R.color.treasure_top_title_color));
			mine_price.setBackgroundResource(R.drawable.person_prize_noselect);
			mine_price.setTextColor(getResources().getColor(R.color.white));
			// Reuses a fragment already added under its tag, otherwise creates one; replace then
			// swaps it into the single container.
			Fragment f = getSupportFragmentManager().findFragmentByTag("box");
			if (f == null) {
				f = new PersonConchFragment(handler);
			}
			t.replace(R.id.fragment, f, "box");
			t.commitAllowingStateLoss();
			break;
		case R.id.mine_price:
			mine_price.setBackgroundResource(R.drawable.person_prize_select);
			mine_price.setTextColor(getResources().getColor(R.color.treasure_top_title_color));
			mine_box.setBackgroundResource(R.drawable.person_conch_noselect);
			mine_box.setTextColor(getResources().getColor(R.color.white));

			Fragment fp = getSupportFragmentManager().findFragmentByTag("price");
			if (fp == null) {
				fp = new PersonPriceFragment(handler);
			}
			t.replace(R.id.fragment, fp, "price");
			t.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread without an explicit Looper, so messages are
	 * handled there. arg1 carries the count. A count of zero or less shows the bare label, while
	 * e.g. arg1 3 gives "我的花瓣(3)".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int sum = msg.arg1;
				if (sum > 0) {
					mine_box.setText("我的花瓣(" + sum + ")");
				} else {
					mine_box.setText("我的花瓣");
				}
				break;
			case 2:
				int sums = msg.arg1;
				if (sums > 0) {
					mine_price.setText("我的奖品(" + sums + ")");
				} else {
					mine_price.setText("我的奖品");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PersonPriceActivity.this.finish();
			PersonPriceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * 获取奖品数量
	 */
	class GetPriceAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception, from the network or from JSON, is caught and reported as false, which
			// leaves the tab label unchanged.
			try {
				String result = HttpUtils.getByHttpClient(PersonPriceActivity.this,
						"https://apis.service.example/app/prizes", null, jcApplication.getToken());
				System.out.println("我的奖品result: " + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when "status" is missing, so a body without a status is
					// treated as success. A missing "data" then throws and is caught below.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						listPrize = MyPrizeBean.parse(data);
						if (listPrize != null) {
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
			if (result) {
				// Routes the count through the handler's case 2, the same path that formats the
				// label; e.g. a list of 4 prizes shows "我的奖品(4)".
				Message msg=new Message();
				msg.what = 2;
				msg.arg1 = listPrize.size();
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}
}
