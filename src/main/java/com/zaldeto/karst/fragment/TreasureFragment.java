/*
 * Runs a beacon treasure hunt on a shared map. Creating the view shows a spinning radar and
 * fetches the current game in the background; the handler then places one marker per beacon and
 * zooms the camera to fit them. A receiver for BLE scan broadcasts compares the scanned
 * major/minor pairs with the game's beacons. Depending on signal strength it either shows a nearby
 * toast with vibration or opens a found popup, whose open button starts a loot request that drives
 * the prize popup. The flags isCurrent, isFinding and isWindowShow decide which of these steps
 * run, and results from background work reach the views through onPostExecute and the handler.
 */
package com.zaldeto.karst.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zaldeto.karst.IMap;
import com.zaldeto.karst.PersonPriceActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.TreasureHistoryActivity;
import com.zaldeto.karst.adapter.MyOnlineGridViewAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.BeaconsBean;
import com.zaldeto.karst.bean.TreasureBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.util.ShakeAnimator;
import com.zaldeto.karst.widget.LoadingDialog;
import com.zaldeto.karst.widget.SelectableRoundedImageView;
import com.velverio.map.ble.ZALDETODevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureFragment extends FragmentMapAbstract {

	private View view;
	private Activity activity;

	private JCApplication jcApplication;

	/**
	 * Beacon chosen by showFound; LoofAsyncTask's onPostExecute uses its id and name to drop the
	 * looted beacon and its marker.
	 */
	private BeaconsBean foundBeaconsBean;

	private RelativeLayout treasure_toast_layout;
	private TextView treasure_toast_text;

	private RelativeLayout treasure_layout;
	private ImageView treasure_radar_layout;

	private ImageView anim_radar_pointer;
	private Animation anim;

	/**
	 * True from onResume until onPause or onDestroy. While false, the map is not rebuilt after a
	 * fetch and most receiver toasts are skipped.
	 */
	private Boolean isCurrent = true;

	private Button treasure_info_layout, treasure_history_layout;
	private TextView treasure_title_prize_layout;
	private ImageView treasure_title_prize_status;
	private ImageView back_layout;

	/**
	 * Set while the found or description popup is open. The receiver opens a new found popup only
	 * when this is false; otherwise it only toasts.
	 */
	private boolean isWindowShow = false;

	/**
	 * True for the fetch started in onCreateView. A radar tap clears it, so a manual refetch never
	 * opens the description popup by itself.
	 */
	private boolean automatic = true;

	private LoadingDialog dialog;

	private PopupWindow window;
	/**
	 * Icon URL of the looted treasure type. LoofAsyncTask writes it in the background and reads it
	 * again in its onPostExecute.
	 */
	private String iconURl;

	private ImageLoader imageLoader;

	/**
	 * Toast text for a failed fetch; it is replaced by the server's msg when the response status
	 * is nonzero.
	 */
	private String errorMsg = "网络异常!";

	private List<BeaconsBean> beaconsList;
	/**
	 * Filled in the same loop as beaconsList. Loot removal matches markers to beacons by marker
	 * title equal to the beacon name.
	 */
	private List<Marker> markerList;

	/**
	 * Current game set by TreasureAsyncTask; its id forms the loot URL and is compared with the
	 * saved id.
	 */
	private TreasureBean treasureBean;

	/**
	 * Stays false until a fetch succeeds while the fragment is visible; until then the receiver
	 * ignores every scan.
	 */
	private boolean isFinding = false;

	/**
	 * Kept so a repeated onCreateView can unregister the previous receiver and onDestroy can
	 * unregister the current one.
	 */
	private BLEBroadcastReceiver broadcastReceiver;

	/**
	 * Message 1 hides the radar overlay and stops the pointer spin. Message 2 rebuilds the beacon
	 * list and markers from treasureBean.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				treasure_layout.setVisibility(View.GONE);
				anim_radar_pointer.clearAnimation();
				break;
			case 2:

				// Old beacons and markers are cleared first, so a refetch does not stack a second
				// set of markers on the map.
				beaconsList.clear();
				for (int i = 0; i < markerList.size(); i++) {
					markerList.get(i).remove();
				}
				markerList.clear();

				// The description opens automatically only for a game whose id differs from the
				// one saved when the user pressed the description popup's open button, and only on
				// the automatic fetch.
				SharedPreferences isfirst = activity
						.getSharedPreferences("JCNETWORKTREASURE", Context.MODE_PRIVATE);
				String isfirst_id = isfirst.getString("id", "");
				if (!treasureBean.get_id().equals(isfirst_id) && automatic) {
					showDescriptionWindow(treasureBean);
				}

				beaconsList = new ArrayList<BeaconsBean>();
				beaconsList = treasureBean.getBeaconsBeans();

				// The bounds grow to cover every beacon, so the camera update frames all of them
				// with zero padding.
				LatLngBounds.Builder llbb = new LatLngBounds.Builder();
				for (int i = 0; i < beaconsList.size(); i++) {
					BeaconsBean beaconsBean = beaconsList.get(i);
					llbb.include(new LatLng(beaconsBean.latitude,
							beaconsBean.longitude));

					MarkerOptions mo = new MarkerOptions();
					mo.position(new LatLng(beaconsBean.latitude,
							beaconsBean.longitude));
					mo.title(beaconsBean.name);
					mo.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_marker_treasure));
					Marker marker = _iMap.mapAddMarker(mo);
					markerList.add(marker);
				}

				// When the game has no beacons, the camera move and the count toast are skipped.
				// For example, three beacons produce a toast carrying the number 3.
				if (beaconsList.size() > 0) {
					CameraUpdate update = CameraUpdateFactory
							.newLatLngBounds(llbb.build(), 0);
					_iMap.animateCamera(update);

					toastTreasure("发现了" + beaconsList.size() + "个藏宝点!");
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The map interface goes to the base class as _iMap, which is used here for markers, camera
	 * moves and exit.
	 */
	public TreasureFragment(IMap iMap) {
		super(iMap);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so every later callback can reach the activity for services,
		// preferences and windows.
		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_treasure, container, false);

		// The application supplies the auth token for every request in this class.
		jcApplication = (JCApplication) activity.getApplication();

		markerList = new ArrayList<Marker>();
		beaconsList = new ArrayList<BeaconsBean>();

		_iMap.mapProxi(false);

		initControl(view);

		imageLoader = new ImageLoader(activity);
		automatic = true;
		isFinding = false;

		// If the view is recreated, the old receiver is unregistered first so only one receiver
		// handles scan broadcasts.
		if (broadcastReceiver != null) {
			activity.unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BLEBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jclock.ble.scanner");
		activity.registerReceiver(broadcastReceiver, filter);

		// The first fetch runs with automatic set to true, so a new game's description can pop up.
		startTreasure();
		return view;
	}

	@Override
	public void onResume() {
		isCurrent = true;
		// The prize badge is shown after a successful loot and hidden again each time the fragment
		// resumes.
		treasure_title_prize_status.setVisibility(View.GONE);
		super.onResume();
	}

	/**
	 * A radar tap refetches manually. Info shows the game description, or a short toast when no
	 * game is loaded. History and prize open their activities with a slide-in transition, and the
	 * back image asks the map to exit.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.treasure_radar_layout:
				automatic = false;
				startTreasure();
				break;
			case R.id.treasure_info_layout:

				if (treasureBean != null) {
					showDescriptionWindow(treasureBean);
				} else {
					Toast.makeText(activity, "暂无活动!", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.treasure_history_layout:

				intent = new Intent();
				intent.setClass(activity, TreasureHistoryActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;
			case R.id.treasure_title_doc_layout:
				_iMap.mapExit();
				break;

			case R.id.treasure_title_prize_layout:

				intent = new Intent();
				intent.setClass(activity, PersonPriceActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	Timer timer = new Timer();
	/**
	 * Shows the toast layout for two seconds, and vibrates first when the current toast text
	 * contains the nearby marker text.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			if (treasure_toast_text.getText().toString().contains("附近")) {
				vibrator();
			}
			treasure_toast_layout.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					treasure_toast_layout.setVisibility(View.GONE);
				}
			}, 2000);
		}
	};

	/**
	 * Finds the views and wires clickListener. It must run before startTreasure, which uses
	 * treasure_layout, anim_radar_pointer and anim. The linear interpolator keeps the pointer
	 * rotating at a constant speed.
	 */
	private void initControl(View view) {
		back_layout = (ImageView) view.findViewById(R.id.treasure_title_doc_layout);
		back_layout.setOnClickListener(clickListener);

		treasure_toast_layout = (RelativeLayout) view
				.findViewById(R.id.treasure_toast_layout);
		treasure_toast_text = (TextView) view
				.findViewById(R.id.treasure_toast_text);

		treasure_radar_layout = (ImageView) view
				.findViewById(R.id.treasure_radar_layout);
		treasure_radar_layout.setOnClickListener(clickListener);

		treasure_layout = (RelativeLayout) view
				.findViewById(R.id.treasure_layout);

		anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);

		anim_radar_pointer = (ImageView) view
				.findViewById(R.id.anim_radar_pointer);

		treasure_info_layout = (Button) view
				.findViewById(R.id.treasure_info_layout);
		treasure_title_prize_layout = (TextView) view
				.findViewById(R.id.treasure_title_prize_layout);
		treasure_title_prize_status = (ImageView) view
				.findViewById(R.id.treasure_title_prize_status);
		treasure_info_layout.setOnClickListener(clickListener);
		treasure_title_prize_layout.setOnClickListener(clickListener);

		treasure_history_layout = (Button) view
				.findViewById(R.id.treasure_history_layout);
		treasure_history_layout.setOnClickListener(clickListener);
	}

	/**
	 * Shows the radar overlay and spins the pointer, then fetches the game. The overlay stays up
	 * until onPostExecute sends message 1, which it does whether or not the fetch succeeded.
	 */
	public void startTreasure() {
		treasure_layout.setVisibility(View.VISIBLE);
		anim_radar_pointer.startAnimation(anim);
		new TreasureAsyncTask().execute();
	}

	/**
	 * Vibrates for one second and plays an endlessly repeating tada shake on the radar; a runnable
	 * cancels the shake after two seconds.
	 */
	private void vibrator() {
		// 定义震动器对象
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);

		final ObjectAnimator animator = ShakeAnimator.tada(
				treasure_radar_layout, 1);
		// -1 is ValueAnimator.INFINITE, so the shake repeats until the delayed cancel stops it.
		animator.setRepeatCount(-1);
		animator.start();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				treasure_radar_layout.clearAnimation();
				animator.cancel();
			}
		}, 2000);
	}

	/**
	 * Always replaces the text, but schedules the two-second hide only when the layout was not
	 * already visible. For example, calls at 0 s and 1.5 s both show text, and the first call's
	 * hide at 2 s also removes the second message.
	 */
	private void toastTreasure(String msg) {

		if (msg.contains("附近")) {
			vibrator();
		}

		treasure_toast_text.setText(msg);

		if (treasure_toast_layout.getVisibility() != View.VISIBLE) {

			treasure_toast_layout.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					treasure_toast_layout.setVisibility(View.GONE);
				}
			}, 2000);
		}
	}

	@Override
	public void onPause() {
		// Marks the fragment as not current, so scans that arrive while it is paused do not toast
		// and a finished fetch does not rebuild the map.
		isCurrent = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView so the activity stops delivering
		// scan broadcasts here.
		activity.unregisterReceiver(broadcastReceiver);
		isCurrent = false;
	}

	@Override
	public void closeClean() {

		// Takes every marker off the map before the fragment removes itself; the lists themselves
		// are left as they are.
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).remove();
		}

		removeSelf();
	}

	/**
	 * Fetches the current game with the user's token. The fixed two-second sleep keeps the radar
	 * spinning at least that long beyond the request time. A status of 0 parses data into
	 * treasureBean and returns true when it is non-null. Any other status stores the server msg in
	 * errorMsg. An exception returns false and keeps the earlier errorMsg.
	 */
	class TreasureAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {

			try {

				String url = "https://api.treasure-service.example/app/treasure_games";
				String result = HttpUtils.getByHttpClient(activity, url, null,
						jcApplication.getToken());
				System.out.println("result: " + result);
				Thread.sleep(2000);

				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				if (code == 0) {
					String data = jsonObject.getString("data");

					treasureBean = TreasureBean.parse(data);
					if (treasureBean != null)
						return true;

				} else {
					errorMsg = jsonObject.getString("msg");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The radar is hidden first, on success and on failure alike.
			handler.sendEmptyMessage(1);
			if (result) {
				// If the fragment was paused meanwhile, the new game is stored but isFinding is
				// not set and no markers are drawn.
				if (isCurrent) {
					isFinding = true;
					handler.sendEmptyMessage(2);
				}
			} else {
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows a loading dialog, then posts the beacon's uuid, major and minor to the current game's
	 * loot endpoint. msg is read from every response that parses. A status of 0 also yields the
	 * treasure type's icon URL and returns true.
	 */
	class LoofAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		String msg;

		@Override
		protected void onPreExecute() {

			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {

			try {

				String url = "https://api.treasure-service.example/app/treasure_games/"
						+ treasureBean.get_id() + "/loot";
				String result = HttpUtils.postByHttpClient(activity, url,
						params[0], jcApplication.getToken());
				System.out.println("result: " + result);

				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				msg = jsonObject.getString("msg");
				if (code == 0) {
					jsonObject = jsonObject.getJSONObject("data");

					JSONObject treasureType = jsonObject
							.getJSONObject("treasureType");

					iconURl = treasureType.getString("iconURL");

					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The found beacon and its marker are removed whether or not the loot succeeded, so
			// that beacon can no longer trigger the found popup.
			dialog.dismiss();

			for (int i = 0; i < beaconsList.size(); i++) {
				BeaconsBean beaconsBean = beaconsList.get(i);
				if (beaconsBean.get_id().equals(foundBeaconsBean.get_id())) {
					beaconsList.remove(i);
				}
			}

			for (int i = 0; i < markerList.size(); i++) {
				Marker marker = markerList.get(i);
				// Markers carry the beacon name as their title, so every marker whose title equals
				// the found beacon's name is removed from the map.
				if (marker.getTitle().equals(foundBeaconsBean.getName())) {
					markerList.get(i).remove();
				}
			}

			if (result) {
				treasure_title_prize_status.setVisibility(View.VISIBLE);
			}

			// The found popup is closed before the prize popup opens, so the dimmed window is
			// restored before it is dimmed again.
			window.dismiss();
			showPrizeWindow(result, msg, iconURl);

			super.onPostExecute(result);
		}
	}

	/**
	 * Opens a full-screen popup and dims the activity window to 0.7 alpha; the dismiss listener
	 * restores it to 1. Close only dismisses the popup. Open builds a JSON body from this beacon
	 * and starts the loot task, which dismisses the popup when it finishes.
	 */
	private void showFound(final BeaconsBean beacons) {
		this.foundBeaconsBean = beacons;

		View windowview = LayoutInflater.from(activity).inflate(
				R.layout.window_treasure_found, null);
		window = new PopupWindow(activity);
		window.setWidth(activity.getWindowManager().getDefaultDisplay()
				.getWidth());
		window.setHeight(activity.getWindowManager().getDefaultDisplay()
				.getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.setContentView(windowview);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);

			}
		});

		isWindowShow = true;

		windowview.findViewById(R.id.treasure_statu_clone)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();
						isWindowShow = false;
					}
				});

		windowview.findViewById(R.id.treasure_statu_open)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							JSONObject params = new JSONObject();
							params.put("uuid", beacons.getUuid());
							params.put("major", beacons.getMajor());
							params.put("minor", beacons.getMinor());
							new LoofAsyncTask().execute(params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Uses the same full-screen, dimmed popup pattern. On success it loads the treasure icon
	 * through withBearer with the token, using image_empty as a placeholder. On failure it shows a
	 * fixed closed-chest image and encouragement text. Both buttons only dismiss the popup and
	 * clear isWindowShow.
	 */
	public void showPrizeWindow(boolean isFound, String msg, String iconURl) {

		View windowview = LayoutInflater.from(activity).inflate(
				R.layout.window_treasure_getchest, null);
		final PopupWindow prizeWindows = new PopupWindow(activity);
		prizeWindows.setWidth(activity.getWindowManager().getDefaultDisplay()
				.getWidth());
		prizeWindows.setHeight(activity.getWindowManager().getDefaultDisplay()
				.getHeight());
		prizeWindows.setBackgroundDrawable(new BitmapDrawable());
		prizeWindows.setOutsideTouchable(false);
		prizeWindows.setContentView(windowview);
		prizeWindows.setAnimationStyle(android.R.style.Animation_Dialog);
		prizeWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);

		prizeWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);

			}
		});

		SelectableRoundedImageView treasure_statu_img = (SelectableRoundedImageView) windowview
				.findViewById(R.id.treasure_statu_img);
		treasure_statu_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		treasure_statu_img.setOval(true);

		TextView treasure_statu_text = (TextView) windowview
				.findViewById(R.id.treasure_statu_text);
		TextView treasure_statu_desc = (TextView) windowview
				.findViewById(R.id.treasure_statu_desc);
		// The server's loot message is shown in both cases, so the user sees its own wording of
		// the success or failure.
		treasure_statu_text.setText(msg);
		if (isFound) {
			imageLoader.DisplayImage(MyOnlineGridViewAdapter.withBearer(iconURl,
					jcApplication.getToken()), treasure_statu_img,
					R.drawable.image_empty);
			treasure_statu_desc.setText("集齐花瓣可以抽奖,先到先得");
		} else {
			treasure_statu_img.setImageResource(R.drawable.treasure_open_no);
			treasure_statu_desc.setText("加油!继续寻宝可以获得花瓣");
		}

		windowview.findViewById(R.id.treasure_statu_open).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						prizeWindows.dismiss();
						isWindowShow = false;
					}
				});

		windowview.findViewById(R.id.treasure_statu_clone)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						prizeWindows.dismiss();
						isWindowShow = false;
					}
				});

	}

	/**
	 * Shows the game description in a dimmed popup. Cancel only dismisses it, so the next
	 * automatic fetch opens it again. Open saves the game id, which makes the handler skip the
	 * automatic popup for that game.
	 */
	private void showDescriptionWindow(final TreasureBean bean) {

		View windowview = LayoutInflater.from(activity).inflate(
				R.layout.window_treasure_descrip, null);
		final PopupWindow windows = new PopupWindow(activity);
		windows.setWidth(activity.getWindowManager().getDefaultDisplay()
				.getWidth());
		windows.setHeight(activity.getWindowManager().getDefaultDisplay()
				.getHeight());
		windows.setBackgroundDrawable(new BitmapDrawable());
		windows.setOutsideTouchable(false);
		windows.setContentView(windowview);
		windows.setAnimationStyle(android.R.style.Animation_Dialog);
		windows.showAtLocation(view, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);

		windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);

			}
		});

		isWindowShow = true;

		TextView status = (TextView) windowview
				.findViewById(R.id.treasure_statu_text);

		status.setText(bean.getDescription());

		windowview.findViewById(R.id.treasure_window_descrip_cancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						windows.dismiss();
						isWindowShow = false;
					}
				});

		windowview.findViewById(R.id.treasure_statu_open).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						SharedPreferences preferences = activity
								.getSharedPreferences("JCNETWORKTREASURE", Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putString("id", bean.get_id());
						// commit writes synchronously, so the saved id is in place before any
						// later fetch reads it.
						editor.commit();
						windows.dismiss();
						isWindowShow = false;
					}
				});

	}

	/**
	 * Acts only once a game is loaded. For each scanned device and each beacon with equal major
	 * and minor, a weaker signal than the beacon's rssi threshold shows the nearby toast and
	 * stops. Otherwise, when the fragment is current and no popup is open, it opens the found
	 * popup and stops; with a popup already open it toasts and keeps checking. For example, with a
	 * threshold of -70, a device at -80 only toasts, while one at -60 opens the popup.
	 */
	private class BLEBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.jclock.ble.scanner")) {

				if (isFinding) {
					@SuppressWarnings("unchecked")
					List<ZALDETODevice> deciceList = (List<ZALDETODevice>) intent
							.getSerializableExtra("devices");
					if (deciceList.size() > 0) {

						boolean isEqual = false;
						for (int i = 0; i < deciceList.size(); i++) {
							ZALDETODevice zaldetoDevice = deciceList.get(i);
							for (int j = 0; j < beaconsList.size(); j++) {
								BeaconsBean beaconsBean = beaconsList.get(j);
								if (zaldetoDevice.getMajor() == beaconsBean
										.getMajor()
										&& zaldetoDevice.getMinor() == beaconsBean
												.getMinor()) {
									isEqual = true;

									if (zaldetoDevice.getRssi() < beaconsBean
											.getRssi()) {
										if (isCurrent) {
											toastTreasure("宝物就在附近,胜利就在眼前");
										}
										return;
									} else {
										if (isCurrent) {
											if (!isWindowShow) {

												showFound(beaconsBean);
												return;
											} else {
												toastTreasure("宝物就在附近,胜利就在眼前");
											}
										}
									}
								}
							}
						}

						// No scanned device matched any beacon, so the user is prompted to go to a
						// treasure spot.
						if (!isEqual) {
							if (isCurrent) {
								toastTreasure("亲，快去藏宝点寻宝吧!");
							}
						}
					} else {
						// An empty scan list shows the same prompt, and this branch does not check
						// isCurrent.
						toastTreasure("亲，快去藏宝点寻宝吧!");
					}
				}
			}
		}
	}
}
