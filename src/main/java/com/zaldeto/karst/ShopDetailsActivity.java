/*
 * Shows one shop's logo, name, score and description plus its comment list, given the "storeId"
 * and "storeName" intent extras. Each onResume starts two background tasks: one loads the shop
 * record and fills the header, the other loads the comments into the adapter. Both tasks store
 * parsed results in the activity fields shopBean and list during doInBackground and read them back
 * in onPostExecute on the UI thread. The comment button opens ShopCommentActivity only when the
 * application holds a token, and coming back resumes this screen, which reloads both parts.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.adapter.ShopDetailsAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.ShopCommentBean;
import com.zaldeto.karst.bean.ShopDetailsBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoaderOriginal;
import com.zaldeto.karst.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopDetailsActivity extends Activity {
	
	private TextView spinner_nav;
	
	private ImageView shop_details_img;
	
	private TextView shop_details_name;
	
	private RatingBar shop_details_star;
	
	private TextView shop_details_descripton;
	
	private MyListView listView;
	
	private ShopDetailsAdapter adapter;
	
	private RelativeLayout back_layout;
	
	private ImageView back;
	
	private String storeId;
	
	private String storeName;
	
	/**
	 * Starts as the empty list handed to the adapter in initControl; the comment task later
	 * replaces this reference with each parsed result.
	 */
	private List<ShopCommentBean> list;
	
	/**
	 * Written by the details task in the background and read only after that task reports success.
	 */
	private ShopDetailsBean shopBean;
	
	private ImageLoaderOriginal imageLoader;
	
	private JCApplication jcApplication;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details);
		storeId = getIntent().getStringExtra("storeId");
		// This name fills the title at once and is replaced by the server's shop name once details
		// load.
		storeName = getIntent().getStringExtra("storeName");
		imageLoader = new ImageLoaderOriginal(this);
		list = new ArrayList<ShopCommentBean>();
		jcApplication = (JCApplication) getApplication();
		initControl();
	}
	
	@Override
	protected void onResume() {
		// Starting the tasks here rather than in onCreate refreshes details and comments each time
		// the screen comes back to the front, such as after posting a comment.
		new ShopsAsyncTask().execute();
		new ShopsCommentAsyncTask().execute();
		super.onResume();
	}

	private void initControl() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(backClickListener);
		back.setOnClickListener(backClickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText(storeName);
		shop_details_img = (ImageView) findViewById(R.id.shop_details_img);
		shop_details_name = (TextView) findViewById(R.id.shop_details_name);
		shop_details_star = (RatingBar) findViewById(R.id.shop_details_star);
		shop_details_descripton = (TextView) findViewById(R.id.shop_details_descripton);
		listView = (MyListView) findViewById(R.id.news_list);
		listView.setHaveScrollbar(false);
		listView.setFocusable(false);
		adapter = new ShopDetailsAdapter(this,list);
		listView.setAdapter(adapter);
		findViewById(R.id.shop_details_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null token counts as not logged in, so the user gets a Toast instead of the
				// comment screen.
				if (jcApplication.getToken() != null) {
					Intent intent = new Intent();
					intent.setClass(ShopDetailsActivity.this, ShopCommentActivity.class);
					intent.putExtra("storeId", storeId);
					ShopDetailsActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					Toast.makeText(ShopDetailsActivity.this, "请先登录!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	// 添加监听事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 按下返回键
		{
			// Finishing here applies the exit animation; the key event is still passed on to super
			// afterwards.
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ShopsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// The shop id is appended to the path and the last two arguments are null; any
				// exception, null response, non-zero status or null parse result ends in false.
				String result = HttpUtils.getByHttpClient(
						ShopDetailsActivity.this,
						"http://api.service.example/app/shops/" + storeId,
						null, null);
				System.out.println("获取店铺详情：" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						if (data != null) {
							shopBean = ShopDetailsBean.parse(data);
							if (shopBean != null) {
								return true;
							}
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
				// On success the title switches from the intent's store name to the name from the
				// server, and the score is cast to float for the RatingBar.
				spinner_nav.setText(shopBean.getName());
				shop_details_name.setText(shopBean.getName());
				shop_details_star.setRating((float) shopBean.getScore());
				shop_details_descripton.setText(shopBean.getDescripton());
				// The logo URL is loaded into the header image, with img_shop_hand passed as the
				// resource argument.
				imageLoader.DisplayImage(shopBean.getLogo(),
						shop_details_img, R.drawable.img_shop_hand);
			}
			super.onPostExecute(result);
		}
	}
	
	class ShopsCommentAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// The shop id goes in the shopId query parameter, so store 7 requests
				// comments?shopId=7.
				String result = HttpUtils.getByHttpClient(
						ShopDetailsActivity.this,
						"http://api.service.example/app/comments?shopId=" + storeId,
						null, null);
				System.out.println("获取店铺评论：" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						if (data != null) {
							// Assigning here replaces only the activity field; the adapter is
							// handed the new list through setList in onPostExecute.
							list = ShopCommentBean.parse(data);
							if (list != null) {
								return true;
							}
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
				// An empty result skips setList and the refresh, so the adapter is not given the
				// new list.
				if (list.size() > 0) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
	}

}
