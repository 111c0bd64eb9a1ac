package com.zaldeto.karst;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.https.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for posting a rating and comment for one shop. It needs the "storeId" extra and sends the
 * application's token.
 */
public class ShopCommentActivity extends Activity {
	
	private RatingBar shop_comment_star;
	
	private EditText shop_comment_ed;
	
	private TextView spinner_complete;
	
	private RelativeLayout back_layout;
	
	private ImageView back;

	private String storeId;
	
	private JCApplication jcApplication;
	
	/**
	 * Shown when the request or parsing fails before the server's "msg" is read. Each post starts
	 * from it, and any response that parses overwrites it.
	 */
	private String errorMsg = "评论失败!";
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The RatingBar value is sent as a float, so a rating of 3.5 is posted as score 3.5.
			float shopStar = shop_comment_star.getRating();
			String comment = shop_comment_ed.getText().toString().trim();
			try {
				JSONObject params = new JSONObject();
				params.put("content", comment);
				params.put("score", shopStar);
				params.put("shopId", storeId);
				// The submit view stays disabled until this post returns, so a second tap posts nothing.
				spinner_complete.setEnabled(false);
				new ShopsCommentAsyncTask().execute(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_comment);
		storeId = getIntent().getStringExtra("storeId");
		jcApplication = (JCApplication) getApplication();
		initControl();
	}

	private void initControl() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(backClickListener);
		back.setOnClickListener(backClickListener);
		spinner_complete = (TextView) findViewById(R.id.spinner_complete);
		spinner_complete.setOnClickListener(clickListener);
		shop_comment_star = (RatingBar) findViewById(R.id.shop_comment_star);
		shop_comment_ed = (EditText) findViewById(R.id.shop_comment_ed);
	}
	
	// 添加监听事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-out animation, and the default key handling still
		// runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 按下返回键
		{
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ShopsCommentAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			errorMsg = "评论失败!";
			try {
				String url = "https://api.service.example/app/comments";
				String result = HttpUtils.postByHttpClient(
						ShopCommentActivity.this,
						url, params[0], jcApplication.getToken());
				System.out.println("获取店铺评论：" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// msg is read before status is checked, so the Toast shows the server's text
					// on both success and failure. A missing "msg" throws, and the task returns
					// false with the default text, which each post starts from.
					errorMsg = jsonObject.getString("msg");
					if (status == 0) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(ShopCommentActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			spinner_complete.setEnabled(true);
			// The screen only closes when the server returned status 0. Otherwise the user stays
			// on the form to retry.
			if (result) {
				finish();
				overridePendingTransition(0,R.anim.push_right_out);
			}
			super.onPostExecute(result);
		}
	}

}
