/*
 * Shows a pull-to-refresh list of wishes, lets the user search it, write a wish with an optional
 * picture from the album, and open a share screen for a tapped wish. WishListAsc fetches whatever
 * address `listUrl` holds, off the main thread and with the app's token, and swaps the adapter's
 * data on success. `listUrl` is shared state: a search sets it, pull-to-refresh reuses it, and a
 * successful send resets it to the full list. Sending creates `dialog`, then uploads through
 * JCAjaxUploadPic with this activity as listener. `onComplete` and `onError` dismiss that same
 * `dialog`, so it must be created before the upload starts.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.adapter.WishWriteAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.application.UrlConfig;
import com.zaldeto.karst.bean.WishWallBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.https.JCAjaxUploadPic;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.ajax.base.AjaxException;
import com.velverio.map.ajax.base.AjaxRequestListener;
import com.velverio.map.ajax.base.HttpManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 许愿墙：愿望列表（下拉刷新、搜索）、写愿望（可附一张图片）、点赞，点击愿望分享到微信
 */
public class SpaceWishActivity extends Activity implements AjaxRequestListener, AdapterView.OnItemClickListener {
	// 相册选取的请求码
	private static final int PHOTO_ALBUM = 1;
	// 许愿接口标识
	private static final String TAG_UPLOAD_WISH = "upload_wish";

	private JCApplication jcApplication;
	private PullToRefreshListView listView;
	private WishWriteAdapter adapter;
	private EditText wish_search, wish_content;
	private ImageView wish_pic;
	// 选中的图片
	private Uri picUri;
	// 当前列表的地址（全部愿望或搜索结果）
	private String listUrl = UrlConfig.wishwalllist;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_wish);
		jcApplication = (JCApplication) getApplication();
		initControl();
		// The first load always uses the full-list address that `listUrl` starts with.
		new WishListAsc().execute(listUrl);
	}

	private void initControl() {
		((TextView) findViewById(R.id.spinner_nav)).setText("许愿墙");
		findViewById(R.id.back_layout).setOnClickListener(clickListener);
		findViewById(R.id.btn_ctg).setOnClickListener(clickListener);
		findViewById(R.id.wish_search_btn).setOnClickListener(clickListener);
		findViewById(R.id.wish_send).setOnClickListener(clickListener);
		wish_search = (EditText) findViewById(R.id.wish_search);
		wish_content = (EditText) findViewById(R.id.wish_content);
		wish_pic = (ImageView) findViewById(R.id.wish_pic);
		wish_pic.setOnClickListener(clickListener);

		listView = (PullToRefreshListView) findViewById(R.id.wish_listView);
		// The adapter starts with an empty list and shows nothing until the first WishListAsc
		// succeeds.
		adapter = new WishWriteAdapter(this, new ArrayList<WishWallBean>(), jcApplication.getToken());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads the current `listUrl`, so after a search, pulling down refreshes the
				// search results rather than the full list.
				new WishListAsc().execute(listUrl);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
			case R.id.btn_ctg:
				finish();
				// 0 means no enter animation for the screen returning to view; only the exit
				// slides out.
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.wish_search_btn:
				String q = wish_search.getText().toString().trim();
				// A trimmed query decides the address: "  " becomes empty and falls back to the
				// full list. A word such as "sea" is percent-encoded by Uri.encode and substituted
				// into the wishesSearch format.
				listUrl = q.isEmpty() ? UrlConfig.wishwalllist : String.format(UrlConfig.wishesSearch, Uri.encode(q));
				new WishListAsc().execute(listUrl);
				break;
			case R.id.wish_pic:
				// 从相册中选择图片
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_ALBUM);
				break;
			case R.id.wish_send:
				sendWish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves the previously chosen picture in place.
		if (requestCode == PHOTO_ALBUM && resultCode == RESULT_OK) {
			picUri = data.getData();
			wish_pic.setImageURI(picUri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 写愿望：内容不能为空，选了图片时一并上传
	 */
	private void sendWish() {
		String content = wish_content.getText().toString().trim();
		if (content.isEmpty()) {
			Toast.makeText(this, "请写下您的愿望", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// 文件和相册（content）地址打开的都是文件流
			FileInputStream fis = picUri == null ? null : (FileInputStream) getContentResolver().openInputStream(picUri);
			dialog = new LoadingDialog(this, "正在提交");
			dialog.show();
			// The reply comes back through onComplete or onError; neither callback checks the tag.
			JCAjaxUploadPic.uploadPic(TAG_UPLOAD_WISH, jcApplication.getToken(), content, fis, this);
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onComplete(Object tag, HttpManager.Responses responses) {
		dialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(responses.response.toString());
			// On status 0 the form and picture are reset and `listUrl` goes back to the full list,
			// so the new wish shows even if a search was active.
			if (jsonObject.getInt("status") == 0) {
				wish_content.setText("");
				picUri = null;
				wish_pic.setImageResource(R.drawable.write_pic_default);
				listUrl = UrlConfig.wishwalllist;
				new WishListAsc().execute(listUrl);
			}
			// The server's msg is shown whether or not the status was 0. A reply without msg
			// throws, and the generic failure toast is shown instead.
			Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			Toast.makeText(this, "许愿失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onIOException(Object tag, IOException e) {
	}

	@Override
	public void onError(Object tag, AjaxException e) {
		dialog.dismiss();
		Toast.makeText(this, "许愿失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头占第0行
		Intent intent = new Intent(this, ShareWechatActivity.class);
		// Tapping the first data row arrives as position 1 and maps to bean 0 of the adapter.
		intent.putExtra("bean", adapter.getList().get(position - 1));
		startActivity(intent);
	}

	/**
	 * 获取愿望列表（全部或搜索结果）
	 */
	class WishListAsc extends AsyncTask<String, Void, ArrayList<WishWallBean>> {
		@Override
		protected ArrayList<WishWallBean> doInBackground(String... params) {
			try {
				// A GET with the token; a null result skips parsing and the task yields null.
				String result = HttpUtils.getByHttpClient(SpaceWishActivity.this, params[0], null, jcApplication.getToken());
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// A nonzero status, a null body or a JSON error all end in a null result.
					if (jsonObject.getInt("status") == 0) {
						return WishWallBean.parse(jsonObject.getJSONArray("data"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WishWallBean> result) {
			// Called before the null check, so the refresh spinner stops even when loading failed;
			// on failure the old rows stay.
			listView.onRefreshComplete();
			if (result != null) {
				// The fetched list replaces the adapter's data wholesale, then the view is told to
				// redraw.
				adapter.setList(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
