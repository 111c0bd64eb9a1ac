/*
 * Runs a group chat screen over a Socket.IO connection. onCreate registers the socket listeners
 * and then connects. On connect, the stored token is sent as "tourist authenticate". A status "0"
 * answer clears the list and requests the latest 5 messages of groupId. Pulling the list header
 * requests older pages, which are put above the rows already shown. Incoming "from group" messages
 * and the user's own sends are added at the end. All of these change the shared gridList and then
 * refresh its adapter. Listener bodies that touch views go through runOnUiThread, because the
 * socket calls them on its own thread.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.zaldeto.karst.adapter.MyOnlineGridViewAdapter;
import com.zaldeto.karst.bean.MessageList;
import com.zaldeto.karst.bean.MessageObject;
import com.zaldeto.karst.util.Global;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTalkingActivity extends AbActivity implements OnClickListener{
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
	@ViewInject(R.id.info_label)
	LinearLayout info_label;
	@ViewInject(R.id.member_label)
	LinearLayout member_label;
	@ViewInject(R.id.qcoder_label)
	LinearLayout qcoder_label;
	Context context;
	private PullToRefreshListView gridView;
	/**
	 * Backs the adapter, which is built over this same list. It is changed only inside code that
	 * runs on the main thread.
	 */
	private List<MessageObject> gridList=new ArrayList<MessageObject>();
	MyOnlineGridViewAdapter myOnlineGridViewAdapter;
	String userId;
	String groupId;
	/**
	 * Holds the last page number the server reported in a history or latest batch. A header pull
	 * asks for page + 1.
	 */
	int page;
	/**
	 * Used only to put off the scroll in addMessage until the list has handled the new row.
	 */
	private Handler mScrollHandler = new Handler();
	String serviceName="客服001";
	
	
	private Socket mSocket;

	{
		// Runs as an instance initializer, so each activity instance gets its own socket. A
		// Global.HOST that does not parse as a URI becomes a RuntimeException while the activity
		// is being constructed.
		try {
			mSocket = IO.socket(Global.HOST);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	private InputMethodManager imm;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_talking);
		ViewUtils.inject(this);
		context=this;
		tvhead.setText("在线聊天");
		menu1.setVisibility(View.GONE);
		// Stays null if no userId is stored. It is used only as the sender of locally echoed
		// messages.
		userId=context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null) ;
		
		
		// The listeners are registered before connect() so the connect event and the replies that
		// follow it cannot arrive unhandled.
		mSocket.on("connect_error",onConnectError);
		mSocket.on("connect_timeout", onConnectError );
		mSocket.on("connect", onConnect);
		mSocket.on("disconnect", disConnect);
		mSocket.on("tourist authenticate", authenticate);
		mSocket.on("from group", fromGroup);
		mSocket.on("to group", toGroup);
		mSocket.on("history message for group", hisMessage);
		mSocket.on("latest message for group", latestMessage);


		
		// connect() is called before groupId is read below. This is fine because the listeners
		// that use groupId run on the main thread after onCreate returns, or on a later refresh or
		// connect.
		mSocket.connect();
		 
		back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		send_button.setOnClickListener(this);
		ok.setOnClickListener(this);
		info_label.setOnClickListener(this);
		member_label.setOnClickListener(this);
		qcoder_label.setOnClickListener(this);
		
		// Needs a "groupId" extra; an Intent with no extras makes getExtras() return null and this
		// line throw.
		groupId=this.getIntent().getExtras().getString("groupId");
		mInputMessageView.setOnEditorActionListener(editorActionListener);

		gridView = (PullToRefreshListView) findViewById(R.id.online_gridView);
		gridView.setAdapter(getMyGridAdapter());
		gridView.setOnRefreshListener(onRefreshListener); 
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

	}
	/**
	 * Creates the adapter the first time it is asked for and returns the same one after that.
	 * hisMessage later replaces the field with a new adapter.
	 */
	public MyOnlineGridViewAdapter getMyGridAdapter() {
		if (myOnlineGridViewAdapter == null) {
			myOnlineGridViewAdapter = new MyOnlineGridViewAdapter(this, gridList );
		}
		return myOnlineGridViewAdapter;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Every event registered in onCreate is removed here. That includes "connect" and
		// "disconnect" through the Socket constants, so a later connection cannot call back into
		// this finished activity.
		mSocket.disconnect();
		mSocket.off("connect_error", onConnectError);
		mSocket.off("connect_timeout", onConnectError);
		mSocket.off("tourist authenticate", authenticate);
		mSocket.off("from group", fromGroup );
		mSocket.off("to group", toGroup );
		mSocket.off("history message for group", hisMessage);
		mSocket.off("latest message for group", latestMessage);
		mSocket.off(Socket.EVENT_CONNECT, onConnect);
		mSocket.off(Socket.EVENT_DISCONNECT, disConnect);
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. what ==
	 * 1 comes from both batch listeners: it ends any pull-to-refresh animation and tells the
	 * adapter that gridList changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					gridView.onRefreshComplete();
					myOnlineGridViewAdapter.notifyDataSetChanged();

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Only a pull on the header asks for older history; a footer pull updates the label
			// and nothing else. The request is sent after a 2000 ms delay on the main-thread
			// handler.
			if (refreshView.isHeaderShown()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With page 1 from the latest batch, this sends page 2 with count "5".
						// hisMessage then sets page to whatever page number the server returns.
						page=page+1;
						try {
							JSONObject obj = new JSONObject();
							obj.put("count", "5");
							obj.put("page", page);
							obj.put("groupId", groupId);
							mSocket.emit("history message for group", obj);

						} catch (JSONException e) {
						e.printStackTrace();
						}
					}
				}, 2000);
			} 
		
        }
    };
    private TextView.OnEditorActionListener editorActionListener = 
            new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        // Only the keyboard's send action is handled. Returning false leaves the event
	        // unconsumed for the default editor handling.
	        if (actionId == EditorInfo.IME_ACTION_SEND) {
	            try {
					// Trimming makes whitespace-only input count as empty, so "   " shows the
					// toast instead of sending.
					String message = mInputMessageView.getText().toString().trim();
		            if (TextUtils.isEmpty(message)) {
		                Toast.makeText(GroupTalkingActivity.this,"请输入!", Toast.LENGTH_SHORT).show();    
		            }  else {
						attemptSend(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
	        }
	        return false;
			
		}
   
     };
     
 		/**
 		 * Runs for both connect_error and connect_timeout; input stays disabled until the server
 		 * answers the authentication sent on the next connect.
 		 */
 		private Emitter.Listener onConnectError = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
 				runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						send_button.setEnabled(false);
 						mInputMessageView.setEnabled(false);

 					}
 				});
 			}
    };
    /**
     * Any answer means the connection is back, so input is enabled again. Status "0" means the
     * token was accepted. The list is cleared before the latest 5 are requested, so a reconnect
     * does not duplicate messages already shown.
     */
    private Emitter.Listener authenticate = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
	 					// The payload is expected to be a JSONObject with a "status" string. A
	 					// missing field throws JSONException, which is ignored, but input has
	 					// already been enabled.
	 					JSONObject object = (JSONObject) args[0];
	 					send_button.setEnabled(true);
	 					mInputMessageView.setEnabled(true);
	 					try {
							if(object.getString("status").equals("0")){
								gridList.clear();
								JSONObject obj = new JSONObject();
								obj.put("count", "5");
								obj.put("groupId", groupId);
								mSocket.emit("latest message for group", obj);
							}
						} catch (JSONException e) {
						}

					}
				});
 			}
           };
           
     private Emitter.Listener toGroup = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
 			}
           };
      private Emitter.Listener fromGroup = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    // The message is rebuilt from the payload's JSON text, so any object whose
					    // toString is JSON fits MessageObject.
					    MessageObject mo = new Gson().fromJson(args[0].toString(), MessageObject.class);
					 	addMessage(mo);
					}
				});
 			}
           };     
 		private Emitter.Listener onConnect = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
                 // Runs on the socket's thread without runOnUiThread because it touches no views.
                 // If no token is stored, org.json's put with a null value leaves the "bearer" key
                 // out of the object.
                 SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                 String token=sp.getString("token", null);
                 try {
                 	JSONObject obj = new JSONObject();
                 	obj.put("bearer", token);
                 	mSocket.emit("tourist authenticate", obj);
  				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			}
           };
 		private Emitter.Listener disConnect = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
			 				
 					
 					}
 				});
 			}
           };

		private Emitter.Listener hisMessage = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println(args[0].toString());
	 					JSONObject data = (JSONObject) args[0];
						// The server's page number replaces the local counter. The next header
						// pull counts on from whatever page the server reports.
						MessageList ml = new Gson().fromJson(data.toString(),MessageList.class);
						page=ml.getPage();
						List<MessageObject> tempList =ml.getMsgs();
						// Reversing and then inserting at index 0 puts the batch above the current
						// rows in reverse arrival order: a batch [a, b, c] becomes rows c, b, a,
						// followed by the old rows.
						Collections.reverse(tempList);
						gridList.addAll(0, tempList);
						// A new adapter over the same gridList is attached in place of the old
						// one. The message below then ends the refresh animation.
						myOnlineGridViewAdapter = new MyOnlineGridViewAdapter(context,gridList );
						gridView.setAdapter(myOnlineGridViewAdapter);
	 					Message message = new Message();
				        message.what = 1;
				        handler.sendMessage(message);
	 					
					}
				});
 			}
           };
           private Emitter.Listener latestMessage = new Emitter.Listener() {
 			@Override
 			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println(args[0].toString());
	 					JSONObject data = (JSONObject) args[0];
						MessageList ml = new Gson().fromJson(data.toString(),MessageList.class);
						page=ml.getPage();
						List<MessageObject> tempList =ml.getMsgs();
						// Same reversal as for history, but appended at the end. authenticate has
						// just cleared the list, so after a connect or reconnect this batch alone
						// fills it.
						Collections.reverse(tempList);
						gridList.addAll(tempList);
	 					Message message = new Message();
				        message.what = 1;
				        handler.sendMessage(message);
					}
				});
 			}
        };

	/**
	 * Appends one message and scrolls to it (row gridList.size(), after the list's header row). The post runs after the list has laid out the
	 * new row.
	 */
	private void addMessage(MessageObject message) {
		    gridList.add(message);
		    System.out.println("size===="+gridList.size());
		    myOnlineGridViewAdapter.notifyDataSetChanged();
		    mScrollHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	gridView.getRefreshableView().setSelection(gridList.size());
		        }
		    });
	}
	
			private void attemptSend(String message) throws JSONException {
			    // If the socket is not connected, nothing happens: no echo, no emit, and the typed
			    // text stays in the field.
			    if (mSocket.connected()) {
			        // perform the sending message attempt.
			        mInputMessageView.setText("");
				    // The timestamp comes from the device clock in its local time zone, in
				    // yyyy/MM/dd HH:mm:ss form. It is used only for the local echo.
				    SimpleDateFormat  formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");        
				    Date  curDate = new Date(System.currentTimeMillis());
				    String str = formatter.format(curDate);   
				    MessageObject mo=new MessageObject();
				    mo.setContent(message);
				    mo.setCreatedAt(str);
				    mo.setTouristId("");
				    mo.setSenderId(userId);
				    // The message is shown locally before it is emitted, so it appears whether or
				    // not the server accepts it.
				    addMessage(mo);

					JSONObject obj = new JSONObject();
					obj.put("msg", message);
					obj.put("groupId", groupId);
					// The server receives only the text and groupId; sender and time are not sent.
					mSocket.emit("to group", obj);

			    }
			}


	@Override
	public void onClick(View v) {
		// One bundle serves every navigation case, and each of them puts only "groupId" in it.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back_layout:
		case R.id.btn_ctg:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.ok:
			// The ok icon toggles the drop-down menu. Each menu entry below hides the menu again
			// before opening its screen.
			if(menu1.getVisibility()==View.GONE){
				menu1.setVisibility(View.VISIBLE);
			}else{
				menu1.setVisibility(View.GONE);
			}
			break;
		case R.id.info_label:
			menu1.setVisibility(View.GONE);
			 intent = new Intent(this, GroupInfoActivity.class);  
			 bundle.putString("groupId", groupId);
			 intent.putExtras(bundle);
			// This is the only screen opened for a result; onActivityResult closes the chat as
			// well when it returns result code 1.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.member_label:
			menu1.setVisibility(View.GONE);
			intent = new Intent(this, GroupUserActivity.class);  
			bundle.putString("groupId", groupId);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.send_button:
			try {
				String message = mInputMessageView.getText().toString().trim();
	            if (TextUtils.isEmpty(message)) {
	                Toast.makeText(this,"请输入!", Toast.LENGTH_SHORT).show();    
	            }  else {
					attemptSend(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.qcoder_label:
			menu1.setVisibility(View.GONE);
			 intent = new Intent(this, GroupQcoderActivity.class);  
			bundle.putString("groupId", groupId);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // The switch is on the result code, not the request code, so any screen that returns 1
	        // closes this one too.
	        switch (resultCode) {
	        case 1:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
	            break;
	        default:
	            break;
	        }
	    }
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        /* 隐藏软键盘 */
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // Runs only for touches no child view has consumed. A press there hides the soft
	            // keyboard if a focused view has a window.
	            if (getCurrentFocus() != null
	                    && getCurrentFocus().getWindowToken() != null) {
	            	imm.hideSoftInputFromWindow(getCurrentFocus()
	                        .getWindowToken(),
	                        InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        }
	        return super.onTouchEvent(event);
	    }
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the screen with the same slide-out animation used by the header back
			// button before the default handling runs.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
			return super.onKeyDown(keyCode, event);
		}

}
