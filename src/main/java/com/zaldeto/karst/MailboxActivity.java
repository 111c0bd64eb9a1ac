/*
 * Shows the user's system-category messages in a list and lets them select and delete some. On
 * create, a load task fetches the messages with the application token and parses them in the
 * background. On the UI thread it then swaps them into the list field and the adapter, and shows
 * or hides the empty-state layout. The edit header button switches a selection mode held in
 * isEditer and mirrored to the adapter. Confirming with rows selected sends their ids to a delete
 * task, which reloads the list when the server reports success.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.adapter.MailboxAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.MessageEntity;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailboxActivity extends Activity {
	private TextView title;
	private ImageView back;
	private RelativeLayout backLayout;
	private RelativeLayout top_clane_layout;
	private RelativeLayout top_editer_layout;
	private TextView top_editer_text;
	private ListView listView;
	private RelativeLayout statu_layout;

	private MailboxAdapter adapter;
	private List<MessageEntity> list;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whatever dialog the field holds at that moment.
	 */
	private LoadingDialog dialog;

	/**
	 * True while rows are being selected; every change is pushed to the adapter through
	 * setIsEditer, and the item click listener reads it to decide between toggling selection and
	 * opening a row.
	 */
	private boolean isEditer = false;

	private JCApplication jcApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailbox);
		jcApplication = (JCApplication) getApplicationContext();
		// Created empty before initControl so the adapter is built over a non-null list; the
		// empty-state layout is only set once the first load finishes.
		list = new ArrayList<MessageEntity>();
		initControl();

		new GetNewsAsyncTask().execute();
	}

	private void initControl() {
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_set_string);

		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(backClickListener);

		top_clane_layout = (RelativeLayout) findViewById(R.id.top_clane_layout);
		// The cancel action stays hidden until edit mode is entered.
		top_clane_layout.setVisibility(View.GONE);
		top_clane_layout.setOnClickListener(clickListener);

		top_editer_text = (TextView) findViewById(R.id.top_editer_text);

		top_editer_layout = (RelativeLayout) findViewById(R.id.top_editer_layout);
		top_editer_layout.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.news_list);
		adapter = new MailboxAdapter(MailboxActivity.this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);
		statu_layout = (RelativeLayout) findViewById(R.id.statu_layout);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isEditer) {
				// Indexes the activity's list field, which a reload replaces only together with
				// the adapter's rows.
				MessageEntity msg = list.get(position);
				if (msg.isSelected()) {
					msg.setSelected(false);
				} else {
					msg.setSelected(true);
				}
				list.set(position, msg);
				adapter.setList(list);
				// While selecting, -1 goes to setIsOpen instead of the tapped position, unlike the
				// branch below.
				adapter.setIsOpen(-1);
				adapter.notifyDataSetChanged();
			} else {
				// Outside edit mode the tapped position goes to setIsOpen.
				adapter.setIsOpen(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_editer_layout:
				// The first tap enters edit mode; the next tap on the same view acts as confirm.
				if (!isEditer) {
					isEditer = true;
					top_editer_text.setText("确定");
					back.setVisibility(View.GONE);
					top_clane_layout.setVisibility(View.VISIBLE);
					adapter.setIsEditer(isEditer);
					adapter.notifyDataSetChanged();
				} else {
					// With nothing selected, a toast is shown and edit mode stays on.
					List<MessageEntity> messages = new ArrayList<MessageEntity>();
					for (MessageEntity entity : list) {
						if (entity.isSelected()) {
							messages.add(entity);
						}
					}
					// Edit mode is left before the request starts; the entities' selected flags
					// are not cleared here, so only a successful reload, which parses fresh
					// entities, drops them.
					if (messages.size() > 0) {
						back.setVisibility(View.VISIBLE);
						top_clane_layout.setVisibility(View.GONE);
						isEditer = false;
						top_editer_text.setText("编辑");
						adapter.setIsEditer(isEditer);
						adapter.notifyDataSetChanged();
						String[] messageIds = new String[messages.size()];
						for (int i = 0; i < messages.size(); i++) {
							messageIds[i] = messages.get(i).get_id();
						}
						try {
							JSONObject params = new JSONObject();
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < messageIds.length; i++) {
								jsonArray.put(messageIds[i]);
							}
							// Builds a body such as {"messageIds":["a","b"]} for two selected
							// messages with ids "a" and "b".
							params.put("messageIds", jsonArray);
							new DeleteNewsAsyncTask().execute(params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(MailboxActivity.this, "请选择您要删除的消息!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Cancel leaves edit mode without sending anything and keeps the entities' selection
			// flags.
			case R.id.top_clane_layout:
				back.setVisibility(View.VISIBLE);
				top_clane_layout.setVisibility(View.GONE);
				isEditer = false;
				top_editer_text.setText("编辑");
				adapter.setIsEditer(isEditer);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 删除新闻异步
	class DeleteNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(MailboxActivity.this, "正在删除");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// Returns true only when a response arrives, parses as JSON and has status 0; a
				// null response, any other status, or any exception, including a missing status
				// key, gives false.
				String result = HttpUtils.postByHttpClient(MailboxActivity.this,
						"https://api.mailbox.example/app/messages/delete", params[0], jcApplication.getToken());
				System.out.println("删除消息：" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						return true;
					} else
						return false;
				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(MailboxActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
				// 加载如新列表
				new GetNewsAsyncTask().execute();
			} else {
				Toast.makeText(MailboxActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes with a slide-out animation; the back key takes the same path in onKeyDown.
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	// 加载消息异步
	class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		private List<MessageEntity> loaded;

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(MailboxActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String url = "https://api.mailbox.example/app/messages";
				// Only the system category is requested.
				url += "?category=system";
				String result = HttpUtils.getByHttpClient(MailboxActivity.this, url, null, jcApplication.getToken());
				System.out.println("消息：" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						// Parsed into the task's own list; onPostExecute hands it to the shared
						// list field and the adapter together on the UI thread, so item clicks
						// always read the rows the adapter shows.
						loaded = MessageEntity.parse(data);
						// A null result from parse counts as a failed load, so the list field and
						// adapter keep their old rows.
						if (loaded != null) {
							return true;
						} else
							return false;
					} else
						return false;
				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				list = loaded;
			}
			// The empty-state layout is decided from the list field, which a failed load leaves
			// holding the adapter's old rows.
			if (list != null && list.size() > 0) {
				statu_layout.setVisibility(View.GONE);
			} else {
				statu_layout.setVisibility(View.VISIBLE);
			}
			// The adapter only gets the new list when the load succeeded, which keeps it and the
			// list field pointing at the same rows.
			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way as the header back button; the event still
		// goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
