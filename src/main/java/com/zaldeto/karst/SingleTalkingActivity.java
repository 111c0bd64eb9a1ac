/*
 * Runs a one-to-one chat with the tourist whose id comes in the friendId extra, over a socket.io
 * connection opened in onCreate. On connect it sends the saved token; an authentication reply with
 * status "0" clears the list and requests the latest five messages. Each page, latest or history,
 * is reversed and put at the top of the list, and pulling down asks for the next page. Messages
 * from this friend and locally sent ones go at the bottom, and emit adds the friend's touristId to
 * every event sent.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zaldeto.karst.adapter.MyOnlineGridViewAdapter;
import com.zaldeto.karst.bean.MessageList;
import com.zaldeto.karst.bean.MessageObject;
import com.zaldeto.karst.util.Global;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友私聊：与 friendId 这位游客一对一聊天。同群聊一样连 socket.io 服务器，认证后取最近 5 条，
 * 下拉取更早的，事件是群聊的 "tourist" 版本（"latest/history message for tourist"、"to tourist"、"from tourist"）。
 */
public class SingleTalkingActivity extends AbActivity implements OnClickListener, TextView.OnEditorActionListener {
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	@ViewInject(R.id.send_button)
	private TextView send_button;
	@ViewInject(R.id.message_input)
	private EditText mInputMessageView;
	@ViewInject(R.id.ok)
	private ImageView ok;
	@ViewInject(R.id.menu1)
	LinearLayout menu1;
	@ViewInject(R.id.online_gridView)
	private PullToRefreshListView gridView;
	/**
	 * Kept oldest first; the adapter reads this same list.
	 */
	private List<MessageObject> gridList = new ArrayList<MessageObject>();
	private MyOnlineGridViewAdapter adapter;
	String userId;
	String friendId;
	/**
	 * Page number of the last page received; the next history request asks for page + 1.
	 */
	int page;
	private Socket mSocket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the group chat layout, so group-only controls are hidden below.
		setContentView(R.layout.activity_group_talking);
		ViewUtils.inject(this);
		tvhead.setText("好友聊天");
		// 群聊的菜单（群资料、成员、二维码）在私聊里不用
		ok.setVisibility(View.GONE);
		menu1.setVisibility(View.GONE);
		userId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null);
		// getExtras must be non-null, so the screen has to be started with a friendId extra.
		friendId = getIntent().getExtras().getString("friendId");
		adapter = new MyOnlineGridViewAdapter(this, gridList);
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull at the header, the top of the list, loads older messages.
				if (refreshView.isHeaderShown()) {
					emit("history message for tourist", "count", "5", "page", page + 1);
				}
			}
		});
		back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		send_button.setOnClickListener(this);
		mInputMessageView.setOnEditorActionListener(this);
		try {
			// A malformed host URI ends onCreate with a RuntimeException.
			mSocket = IO.socket(Global.HOST);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		// Listeners are registered before connect so the connect event is not missed.
		mSocket.on(Socket.EVENT_CONNECT, onConnect);
		mSocket.on("tourist authenticate", authenticate);
		mSocket.on("latest message for tourist", onMessages);
		mSocket.on("history message for tourist", onMessages);
		mSocket.on("from tourist", fromTourist);
		mSocket.connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSocket.disconnect();
		// off needs the same listener instances passed to on, which is why they are held in
		// fields.
		mSocket.off(Socket.EVENT_CONNECT, onConnect);
		mSocket.off("tourist authenticate", authenticate);
		mSocket.off("latest message for tourist", onMessages);
		mSocket.off("history message for tourist", onMessages);
		mSocket.off("from tourist", fromTourist);
	}

	private Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Runs on the socket's thread; the token comes from the "user" preferences.
			emit("tourist authenticate", "bearer", getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null));
		}
	};

	private Emitter.Listener authenticate = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			// Socket callbacks arrive off the UI thread, so list and view work is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any other status requests nothing and leaves the list as it is.
					if ("0".equals(((JSONObject) args[0]).optString("status"))) {
						// Cleared before the latest page so an authentication after a reconnect
						// starts from an empty list.
						gridList.clear();
						emit("latest message for tourist", "count", "5");
					}
				}
			});
		}
	};

	/** 最近的和更早的消息都是新在前的一页：倒过来放到列表最前面 */
	private Emitter.Listener onMessages = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageList ml = new Gson().fromJson(args[0].toString(), MessageList.class);
					// Both latest and history replies move page forward.
					page = ml.getPage();
					// Example: page [m5, m4, m3] becomes [m3, m4, m5] and is inserted at index 0,
					// ahead of the newer messages, keeping the list oldest first.
					Collections.reverse(ml.getMsgs());
					gridList.addAll(0, ml.getMsgs());
					adapter.notifyDataSetChanged();
					// Ends the pull-to-refresh indicator, also after the latest page when no pull
					// was active.
					gridView.onRefreshComplete();
				}
			});
		}
	};

	private Emitter.Listener fromTourist = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageObject mo = new Gson().fromJson(args[0].toString(), MessageObject.class);
					// Messages from other senders are dropped; a null sender id simply fails the
					// equals check.
					if (friendId.equals(mo.getSenderId())) {
						addMessage(mo);
					}
				}
			});
		}
	};

	/** 发给服务器的事件都带上好友 touristId */
	private void emit(String event, Object... keysAndValues) {
		try {
			// keysAndValues alternates keys and values: emit(e, "count", "5") sends {touristId:
			// friendId, count: "5"}.
			JSONObject obj = new JSONObject().put("touristId", friendId);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			mSocket.emit(event, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addMessage(MessageObject message) {
		gridList.add(message);
		adapter.notifyDataSetChanged();
		// Moves the list selection to the end so the newest message is shown.
		gridView.getRefreshableView().setSelection(gridList.size());
	}

	private void attemptSend() {
		String message = mInputMessageView.getText().toString().trim();
		// Blank or whitespace-only input shows a toast and sends nothing.
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, "请输入!", Toast.LENGTH_SHORT).show();
		} else if (mSocket.connected()) {
			mInputMessageView.setText("");
			MessageObject mo = new MessageObject();
			mo.setContent(message);
			// The local copy gets a client timestamp and the user's own id, and shows at once
			// without waiting for the server.
			mo.setCreatedAt(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			mo.setSenderId(userId);
			addMessage(mo);
			// Sent after the local add; no reply is awaited.
			emit("to tourist", "msg", message);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			attemptSend();
		}
		// Returning false leaves the editor's default handling in place.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_button) {
			attemptSend();
		} else {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	}
}
