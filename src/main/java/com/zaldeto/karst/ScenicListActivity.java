/*
 * Shows a list of scenic spots fetched from a web endpoint and lets the user open each spot's
 * details, its place on a map or an AR route to it. onCreate wires the views, then starts
 * GetAsyncTask, which downloads and parses the spots on a background thread and hands them to the
 * shared ScenicData, together with the configured current position. When the task succeeds, the
 * adapter is pointed at ScenicData's list, so the rows show whatever that object holds. While the
 * screen is resumed, location broadcasts update ScenicData and refresh the rows. _initWork has to
 * run before the task starts, because the task uses the adapter and _scenicData.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.solution.SolutionConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared instance that holds the loaded spots and the current location; the adapter displays
     * its list, not _poiWraps.
     */
    private ScenicData       _scenicData;
    private IntentFilter      _intentFilterLocation;
    private BroadcastReceiver _receiver;

    private ListView         _poiList;
    private LayoutInflater   _inflater;
    /**
     * Request code passed when the detail screen is started for a result.
     */
    private static final int REQ_CODE = 1337;
    private TextView spinner_nav;
    private RelativeLayout back_layout;
    private ImageView btn_ctg;
    private LoadingDialog dialog;
    private List<PoiWrap> _poiWraps;
    private POIAdapter _poiAdapter;
    private ImageLoader imageLoader;
    /**
     * Default failure text; the background task replaces it with the server's "msg" or with the
     * empty-result message, and onPostExecute shows it.
     */
    private String errormsg = "获取失败!";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secnic_list);
		_initWork();
		// Must exist before the task runs, because doInBackground clears it first thing.
		_poiWraps= new ArrayList<>();
		imageLoader=new ImageLoader(ScenicListActivity.this);
		// The request asks for the "tour" category with an empty search term.
		String url = String.format("http://api.scenic-guide.example/app/pois?category=%s&q=%s","tour","");
		new GetAsyncTask().execute(url);
	}

	private void _initWork() {
		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg=(ImageView) findViewById(R.id.btn_ctg);
		// Both the back area and btn_ctg close the screen with a slide-out animation, through
		// backClickListener.
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.main_meun_spot_string);

		_inflater = LayoutInflater.from(this);
		_scenicData = ScenicData.getInstance(this);

		_poiAdapter = new POIAdapter();

		_poiList = (ListView) findViewById(R.id.list_poi);
		_poiList.setAdapter(_poiAdapter);
		_poiList.setOnItemClickListener(this);

		_receiver = new LocationReceiver();
		// Matches the action that LocationReceiver checks again before using the extras.
		_intentFilterLocation = new IntentFilter("com.velverio.jcsr.updatelocation");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// screen is in the foreground and keeps the two calls balanced.
		registerReceiver(_receiver, _intentFilterLocation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(_receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_item_ar:

			{
				// The tag is the row position that getView stored on the button.
				int posAR = (Integer) v.getTag();
				PoiWrap pwAR = _poiAdapter.getItem(posAR);
				_openARRoute(pwAR);
			}
			break;
		case R.id.btn_item_loc:
			{
				// The spot is shown on the map, as the detail screen's navigation row shows it.
				PoiWrap pwLoc = _poiAdapter.getItem((Integer) v.getTag());
				List<PoiWrap> pws = new ArrayList<PoiWrap>();
				pws.add(pwLoc);
				// The map screen takes a list, so the single spot is wrapped in a one-element
				// list.
				MapActivity.startWithPOI(this, pws, pwLoc.name);
			}
			break;

		}

	}
	private void _openARRoute(PoiWrap pw) {
		// The route starts at the coordinates held in SolutionConfig and ends at the chosen spot.
		JCAliPOIDataSource jclocalData = new JCAliPOIDataSource(ScenicListActivity.this, new LatLng(SolutionConfig.getLat(), SolutionConfig.getLon()), pw);
		ActivityARAli.startWithDataSource(ScenicListActivity.this, jclocalData);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		PoiWrap pw = _poiAdapter.getItem(pos);
		Intent intent = new Intent(this, ScenicDetailActivity.class);
		// The detail screen receives its data through this static setter, not through the intent,
		// so the setter must run before startActivityForResult.
		ScenicDetailActivity.setScenicDetail(pos, pw, _scenicData);
		startActivityForResult(intent, REQ_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 广播接收
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velverio.jcsr.updatelocation".equals(action)) {
				// A broadcast with no coordinates falls back to 0 for each value.
				double lat = intent.getDoubleExtra("latitude", 0);
				double lng = intent.getDoubleExtra("longitude", 0);
				_scenicData.updateLocation(new LatLng(lat, lng));
				// The list was re-sorted in place; the rows must follow it.
				_poiAdapter.notifyDataSetChanged();
			}
		}
	}

	class GetAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Kept in a field so that onPostExecute can dismiss the same dialog.
            dialog=new LoadingDialog(ScenicListActivity.this, "正在加载");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A null result means no response body, and the method then returns false with the
                // default message.
                String result = HttpUtils.getByHttpClient(ScenicListActivity.this,params[0],null,null);
                System.out.println("搜索结果："+result);
                // Each run empties the list before refilling it, so a reload never keeps stale
                // spots.
                _poiWraps.clear();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "status" throws JSONException, which is caught, and the task
                        // fails with the unchanged errormsg.
                        int code=jsonObject.getInt("status");
                        // Status 0 means success; any other status shows the server's "msg" text.
                        if (code==0) {
                            String data = jsonObject.getString("data");
                            if (data != null || data == "") {
                                JSONArray jsonArray=new JSONArray(data);
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jObject=jsonArray.getJSONObject(i);
                                    String name=jObject.optString("name");
                                    String info=jObject.optString("info");
                                    // optDouble yields NaN when the coordinate is absent.
                                    double lng=jObject.optDouble("longitude");
                                    double lat=jObject.optDouble("latitude");	
                                    JSONArray images=jObject.optJSONArray("images");
                                    // The first image URL becomes the thumbnail; a point with no
                                    // "images" array gets an empty one, as an empty array gives.
                                    String img=images==null ? "" : images.optString(0);	
                                    PoiWrap poiWrap=new PoiWrap(name, lat, lng);
                                    poiWrap.description=info;
                                    poiWrap.img=img;
                                    _poiWraps.add(poiWrap);
                                }
                                // An empty array is a failure with its own message, not an empty
                                // list on screen.
                                if (_poiWraps.size() > 0) {
                                	 _scenicData.setPoiWraps(_poiWraps);
                                	 // Setting the location after the list gives each spot its
                                	 // distance before the rows are drawn.
                                	 _scenicData.updateLocation(new LatLng(SolutionConfig.getLat(), SolutionConfig.getLon()));
                                    return true;
                                }else{
                                    errormsg="没有获取到相关信息!";
                                    return false;
                                }
                            }
                        }else{
                            errormsg=jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            	// The adapter receives ScenicData's list, the same object that later location
            	// updates change.
            	_poiAdapter.setPOIS(_scenicData.getPoiWraps());
            }else{
                Toast.makeText(ScenicListActivity.this,errormsg,Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	/**
	 * Rows are bound to the list given to setPOIS; until then the list is null and the adapter
	 * reports zero rows.
	 */
	public class POIAdapter extends BaseAdapter {
		private List<PoiWrap> _poiList;

		public void setPOIS(List<PoiWrap> pois) {
			_poiList = pois;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _poiList == null ? 0 : _poiList.size();
		}

		@Override
		public PoiWrap getItem(int pos) {
			// Returns null before data is set; a position beyond the list throws.
			return _poiList == null ? null : _poiList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled row is reused as it is, and every field below is overwritten, so no
				// old values remain.
				convertView = _inflater.inflate(R.layout.list_item_scenic, null);
			}
			PoiWrap pw = _poiList.get(pos);

			ImageView thumb=(ImageView) convertView.findViewById(R.id.img_thumb);
			// The placeholder drawable is shown until the thumbnail URL has loaded.
			imageLoader.DisplayImage(pw.img, thumb, R.drawable.loadding_pic);

			View btnAR =  convertView.findViewById(R.id.btn_item_ar);
			btnAR.setOnClickListener(ScenicListActivity.this);
			// Both buttons carry the row position as their tag, which onClick reads.
			btnAR.setTag(pos);
			View btnLoc =  convertView.findViewById(R.id.btn_item_loc);
			btnLoc.setOnClickListener(ScenicListActivity.this);
			btnLoc.setTag(pos);

			TextView lableName = (TextView) convertView.findViewById(R.id.lable_name);
			TextView lableDistance = (TextView) convertView.findViewById(R.id.lable_distance);
			TextView lableDes = (TextView) convertView.findViewById(R.id.lable_des);
			lableName.setText(pw.name);
			lableDes.setText(pw.description);
			double dist = pw.distance;
			// Values above 1000 are shown in kilometres with one decimal: 1534 becomes "1.5千米",
			// while exactly 1000 stays "1000.0米".
			if (dist > 1000) {
				lableDistance.setText(String.format("%.01f千米", (dist / 1000)));
			} else {
				lableDistance.setText(String.format("%.01f米", dist));
			}

			return convertView;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key plays the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	

}
