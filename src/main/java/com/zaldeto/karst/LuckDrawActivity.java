/*
 * Runs a roulette lottery screen. On creation it starts a background rotation thread and fetches
 * the game's cost and prize names, and each tap on the start button asks the server for a draw.
 * The draw result is stored in type, after which the petal total is fetched again and the main
 * handler picks a wheel sector for that result and asks ScannerThread to turn the wheel image
 * there step by step. When the wheel reaches that angle, ScannerThread shows a dialog naming the
 * prize, and onDestroy quits the thread's looper. The type, dialog, sum and errorMsg fields are
 * shared between the async tasks, the handler and the rotation thread.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.FoundTreasureBean;
import com.zaldeto.karst.bean.RouletteBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.CustomDialog;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 幸运大转盘
 */
public class LuckDrawActivity extends Activity {
	private TextView titel_num, luck_unm, luck_prize_first, luck_prize_two,
			luck_prize_three;
	/** 返回按钮 */
	private ImageView back;
	/**
	 * luck_runner_bg_layout is the wheel image that ScannerThread rotates; luck_runner_start
	 * starts a draw.
	 */
	private ImageView luck_runner_bg_layout, luck_runner_start;
	private ScannerThread scannerThread;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	/** 花瓣总数 */
	private int sum;
	/** 请求的数据 */
	private List<FoundTreasureBean> list;
	/** 一等奖角度索引 */
	private int[] frist = { 5, 11 };
	/** 角度索引 */
	private int[] second = { 3, 9 };
	/** 角度索引 */
	private int three = 7;
	/** 返回的类型 */
	private String type;
	/** 角度索引 */
	private int[] nopriae = { 0, 1, 2, 4, 6, 8, 10 };
	/** 轮盘游戏实体类 */
	private RouletteBean rouletteBean;
	/** 报错信息 */
	private String errorMsg = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck);
		jcApplication = (JCApplication) getApplication();
		list = new ArrayList<FoundTreasureBean>();
		// The starting petal count comes from the launching intent, defaulting to 0, until
		// GetPetalsAsyncTask replaces it.
		sum = getIntent().getIntExtra("sum", 0);
		initControl();
		scannerThread = new ScannerThread();
		scannerThread.start();
		new RouletteAsyncTask().execute();

	}

	/** 根据角度索引计算转盘停止的角度(每格30度) */
	private float makeAngle(int index) {
		// Each sector spans 30 degrees and the result is the negative of its centre: index 5 gives
		// -(6*30-15) = -165, index 0 gives -15 and index 11 gives -345. The result is always an
		// odd multiple of 15, so a -15 step lands on it exactly.
		return -((index + 1) * 30 - 15);

	}

	private void initControl() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(backClickListener);
		titel_num = (TextView) findViewById(R.id.titel_num);
		titel_num.setText(sum + "个花瓣");
		luck_unm = (TextView) findViewById(R.id.luck_unm);
		luck_prize_first = (TextView) findViewById(R.id.luck_prize_first);
		luck_prize_two = (TextView) findViewById(R.id.luck_prize_two);
		luck_prize_three = (TextView) findViewById(R.id.luck_prize_three);

		luck_runner_bg_layout = (ImageView) findViewById(R.id.luck_runner_bg_layout);
		luck_runner_start = (ImageView) findViewById(R.id.luck_runner_start);
		luck_runner_start.setOnClickListener(clickListener);

	}

	/** 返回事件 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);

		}
	};
	/**
	 * Message 1 spins the wheel to a sector that matches type, and message 2 shows the petal total
	 * carried in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (type.equals("no")) {
					// The seven no-prize indices and the first, second and third indices cover
					// sectors 0 to 11 once each, and random*7 yields 0 to 6, so one no-prize
					// sector is picked evenly. A type that matches none of the four strings spins
					// nothing and shows no dialog.
					int r_no = (int) (Math.random() * 7);
					int no_index = nopriae[r_no];
					float no_angle = makeAngle(no_index);
					// The wheel turns from 0 degrees in -15 degree steps every 10 ms, so a target
					// of -165 takes 11 steps.
					scannerThread.rotate(0, no_angle, -15, 10);
				} else if (type.equals("first")) {
					int i = (int) (Math.random() * 2);
					int r_frist = frist[i];
					float frist_angle = makeAngle(r_frist);
					scannerThread.rotate(0, frist_angle, -15, 10);
				} else if (type.equals("second")) {
					int i = (int) (Math.random() * 2);
					int r_second = second[i];
					float second_angle = makeAngle(r_second);
					scannerThread.rotate(0, second_angle, -15, 10);
				} else if (type.equals("third")) {
					float third_angle = makeAngle(three);
					scannerThread.rotate(0, third_angle, -15, 10);
				}

				break;
			case 2:
				// This local sum hides the field, and a total of zero or below is shown as 0.
				int sum = msg.arg1;
				if (sum > 0) {
					titel_num.setText(sum + "个花瓣");
				} else {
					titel_num.setText("0个花瓣");
				}

				break;

			}
			super.handleMessage(msg);
		}
	};
	/** 幸运大转盘 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The wheel spins only after the server's draw reply arrives.
			new GetPizeAsyncTask().execute();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 轮盘滚动事件
	 */
	private class ScannerThread extends HandlerThread {
		/**
		 * These are the what codes handled by _handlerThread.
		 */
		private static final int ACTION_ROTATE = 1;
		private static final int ACTION_STOP = 2;
		private static final int ACTION_CLOSE = 0;
		/**
		 * View changes and the result dialog are posted through _handlerMain because they must run
		 * on the UI thread, not on this one.
		 */
		private Handler _handlerMain = new Handler(Looper.getMainLooper());
		private Handler _handlerThread;
		/**
		 * These fields describe the current spin and are set and advanced on the looper thread,
		 * while _angle is also read by the Runnable that _rotate posts.
		 */
		private float _start, _end, _step;
		private float _angle;
		private int _interval;

		private ScannerThread() {
			super("roulette");
		}

		public void rotate(final float start, final float end, final float step, final int interval) {
			// _handlerThread exists only after onLooperPrepared has run on the new thread, so
			// rotate must not be called before that. The fields are reset on that thread, after
			// the steps of a spin still running are dropped, so only one rotation runs.
			_handlerThread.post(new Runnable() {

				@Override
				public void run() {
					_handlerThread.removeMessages(ACTION_ROTATE);
					_handlerThread.removeMessages(ACTION_STOP);
					_start = start;
					_end = end;
					_step = step;
					_interval = interval;
					_angle = _start;
					_handlerThread.sendEmptyMessage(ACTION_ROTATE);
				}
			});
		}

		/**
		 * The posted Runnable reads _angle when it runs on the main thread, not at the moment of
		 * posting.
		 */
		public void _rotate() {
			_handlerMain.post(new Runnable() {

				@Override
				public void run() {
					luck_runner_bg_layout.setRotation(_angle);
				}
			});
		}

		/**
		 * The dialog message is chosen from type, and an unknown type leaves the dialog without a
		 * message.
		 */
		public void _stopRota() {
			_handlerMain.post(new Runnable() {

				@Override
				public void run() {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							LuckDrawActivity.this);
					builder.setTitle("温馨提示");
					if (type.equals("no")) {
						builder.setMessage("很遗憾,您什么都没有抽到!");
					} else if (type.equals("first")) {
						builder.setMessage("恭喜,您获得了一等奖!");
					} else if (type.equals("second")) {
						builder.setMessage("恭喜,您获得了二等奖!");
					} else if (type.equals("third")) {
						builder.setMessage("恭喜,您获得了三等奖!");
					}

					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					builder.create().show();

				}
			});
		}

		/**
		 * Placing the close message at the front makes it run before any queued rotate or stop
		 * step, and _close then drops the rest.
		 */
		public void stopScan() {
			_handlerThread
					.sendMessageAtFrontOfQueue(_handlerThread
							.obtainMessage(ACTION_CLOSE));
		}

		@Override
		protected void onLooperPrepared() {
			_handlerThread = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ACTION_ROTATE:
						// While _angle is above _end, it moves by _step (negative) and the next
						// step is scheduled after _interval ms. Once the target is reached,
						// ACTION_STOP follows one interval later. With an end of -165 the angle
						// goes 0, -15, …, -165 and then stops.
						if (_angle > _end) {
							_angle += _step;
							_rotate();
							_handlerThread.sendMessageDelayed(
									_handlerThread
											.obtainMessage(ACTION_ROTATE),
									_interval);
						} else {
							_handlerThread.sendMessageDelayed(
									_handlerThread.obtainMessage(ACTION_STOP),
									_interval);

						}
						break;
					case ACTION_STOP:
						_stopRota();
						break;
					case ACTION_CLOSE:
						_close();
						break;
					}
				}
			};
		}

		private void _close() {
			_handlerThread.removeCallbacksAndMessages(null);
			// _close runs from handleMessage on this thread, so myLooper is this thread's looper.
			Looper.myLooper().quit();
		}
	}

	@Override
	protected void onDestroy() {
		// This ends the rotation thread so its looper does not outlive the activity.
		scannerThread.stopScan();
		super.onDestroy();
	}

	/**
	 * 获取轮盘游戏
	 */
	class RouletteAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			dialog = new LoadingDialog(LuckDrawActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils
						.getByHttpClient(
								LuckDrawActivity.this,
								"https://api.lottery.example/app/roulette_games",
								null, jcApplication.getToken());
				System.out.println("result: " + result);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				// errorMsg takes the server's msg before the status check, so a failing status
				// shows that text; an exception raised before this line keeps the earlier message.
				errorMsg = jsonObject.getString("msg");
				if (code == 0) {
					String data = jsonObject.getString("data");
					rouletteBean = RouletteBean.parse(data);
					// The task succeeds only when status is 0 and the parse returns a bean.
					if (rouletteBean != null) {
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
			if (result) {
				// On success the cost per draw and the three prize names are filled in; on failure
				// only a toast is shown.
				luck_unm.setText(rouletteBean.getCost() + "个花瓣可以抽奖一次");
				luck_prize_first.setText("一等奖  "
						+ rouletteBean.getFristPrizeTypeName());
				luck_prize_two.setText("二等奖  "
						+ rouletteBean.getSecondPrizeTypeName());
				luck_prize_three.setText("三等奖  "
						+ rouletteBean.getThirdPrizeTypeName());

			} else {
				Toast.makeText(LuckDrawActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * 获取花瓣总数
	 */
	class GetPetalsAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				String result = HttpUtils.getByHttpClient(
						LuckDrawActivity.this,
						"https://api.lottery.example/app/treasures", null,
						jcApplication.getToken());
				System.out.println("result:" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt returns 0 when status is missing, so a missing status counts as
					// success here, whereas the other tasks use getInt, which throws in that case.
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						list = FoundTreasureBean.parse(data);
						if (list != null) {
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
				// The total is the sum of getAmount over every returned bean, and it reaches the
				// title through handler message 2.
				sum = 0;
				for (int i = 0; i < list.size(); i++) {
					sum += list.get(i).getAmount();
				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = sum;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 抽奖
	 */
	class GetPizeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			dialog = new LoadingDialog(LuckDrawActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils
						.getByHttpClient(
								LuckDrawActivity.this,
								"https://api.lottery.example/app/roulette_games/raffle",
								null, jcApplication.getToken());
				System.out.println("result: " + result);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				errorMsg = jsonObject.getString("msg");
				if (code == 0) {
					int win = jsonObject.getInt("win");

					if (win == 1) {
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						// optString returns an empty string when type is missing, and that matches
						// none of the handler's branches.
						type = dataObject.optString("type");
					} else {
						type = "no";
					}

					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// The petal refresh starts whether the draw succeeded or not, so the count is read
			// again after every attempt.
			new GetPetalsAsyncTask().execute();
			if (result) {

				// Message 1 reads the type set in doInBackground, which has finished before
				// onPostExecute runs.
				handler.sendEmptyMessage(1);

			} else {
				Toast.makeText(LuckDrawActivity.this, errorMsg,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

}
