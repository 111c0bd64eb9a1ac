/*
 * Shows a list of treasure-game history entries fetched from the server each time the screen
 * resumes. onCreate builds an empty list and hands it to a HistoryAdapter. onResume starts
 * GetAsyncTask, which shows a loading dialog and fetches JSON with the application's token in the
 * background. It parses the reply with fastjson and, on status 0, stores the returned data in the
 * list field. Back on the UI thread the adapter then gets that list, or a toast shows the error
 * message.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zaldeto.karst.adapter.HistoryAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.HistoricEntity;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝藏探险记录
 */
public class TreasureHistoryActivity extends Activity{
	private HistoryAdapter adapter;
	private ListView listView;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private List<HistoricEntity.DataEntity> list;
	private RelativeLayout back_layout;
	private ImageView btn_ctg;
	/**
	 * Toast text used when the request or parsing fails before any server message is read; a
	 * non-zero status replaces it with the server's msg, and that message then stays for later
	 * failures.
	 */
	private String errormsg = "连接失败";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_history);
		jcApplication = (JCApplication) getApplication();
		// Starts empty so the adapter has a non-null list before the first fetch returns.
		list = new ArrayList<HistoricEntity.DataEntity>();
		initControl();
	}
	/**
	 * 成员变量初始化
	 */
	private void initControl() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(clickListener);
		btn_ctg.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new HistoryAdapter(this, list);
		listView.setAdapter(adapter);
	}
	/**
	 * Shared by back_layout and btn_ctg; passing 0 as the enter animation leaves the revealed
	 * screen unanimated while this one slides out to the right.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume, not only after creation, so coming back to this screen reloads the
		// history.
		new GetAsyncTask().execute();
		super.onResume();
	}
	
	/**
	 *  异步获得数据
	 */
	class GetAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(TreasureHistoryActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String url = "https://service.example/app/treasure-games?historic=whatever";
			try {
				String result = HttpUtils.getByHttpClient(TreasureHistoryActivity.this, url, null, jcApplication.getToken());
				System.out.println("搜索结果：" + result);
				if (result != null) {
					HistoricEntity historicEntity = JSON.parseObject(result, HistoricEntity.class);
					// Status 0 means success; any other value carries a message that onPostExecute
					// shows as a toast.
					if(historicEntity.getStatus() == 0){
						// The field is swapped on the worker thread, but the adapter only receives
						// the new list in onPostExecute on the UI thread.
						list = historicEntity.getData();
						return true;
					}else{
						errormsg = historicEntity.getMsg();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a null response, a non-zero status or any exception, including a reply
			// that fastjson cannot parse.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				// A null or empty result leaves the adapter's current rows in place rather than
				// clearing them.
				if(list != null && list.size() > 0){
					adapter.setList(list);
					adapter.notifyDataSetInvalidated();
				}
			} else {
				Toast.makeText(TreasureHistoryActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
            overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
