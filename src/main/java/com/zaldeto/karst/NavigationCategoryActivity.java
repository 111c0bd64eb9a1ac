/*
 * Shows a grid of point-of-interest categories and a search box. Each category tap or search
 * submission builds a query URL for the infrastructures endpoint and runs a GetAsyncTask on it.
 * The task shows a loading dialog, fetches and parses a JSON list of named locations in the
 * background, then either opens MapActivity with those points under the title in _title or shows a
 * toast with errormsg. _title, errormsg and dialog are activity fields shared between the click
 * handlers and the task, so the task reads whatever values they hold when it finishes. The map
 * image opens MapActivity directly with no points and no request.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationCategoryActivity extends Activity {
	private RelativeLayout back_layout,awarding_layout;
	private ImageView btn_ctg,category_search,category_item_map_img;
	private RelativeLayout category_item_phone_layout,category_item_food_layout,category_item_sightsee_layout,category_item_wharf_layout,category_item_service_layout;
	private RelativeLayout category_item_door_layout,category_item_toilet_layout,category_item_bus_layout;
	private LinearLayout category_item_atm_layout,category_item_married_layout,category_item_medical_layout;
	private TextView spinner_nav,awarding_text;
	private EditText category_edit;
	
	/**
	 * Title passed to MapActivity; each handler writes it before starting its task, and it is read
	 * only in onPostExecute.
	 */
	private String _title;
	/**
	 * Toast text for a failed search; it starts as the connection-failure text and is overwritten
	 * by the server's msg or the no-results text, with no reset between searches.
	 */
	private String errormsg="连接失败!";
	/**
	 * Holds the dialog of the most recently started task; each onPreExecute replaces it and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_category);
		initControl();
	}
	
	/**
	 * Wires both back controls to backClickListener and the keyboard action to
	 * editorActionListener. The search icon, the prize-exchange row and every category row go to
	 * clickListener, which tells them apart by view id.
	 */
	private void initControl(){
		back_layout=(RelativeLayout)findViewById(R.id.back_layout);
		btn_ctg=(ImageView)findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		
		spinner_nav=(TextView)findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.main_meun_naviga_string);
		
		awarding_layout=(RelativeLayout)findViewById(R.id.awarding_layout);
		awarding_text=(TextView)findViewById(R.id.awarding_text);
		
		awarding_layout.setOnClickListener(clickListener);
		awarding_text.setOnClickListener(clickListener);
		
		category_edit=(EditText)findViewById(R.id.category_edit);
		category_edit.setOnEditorActionListener(editorActionListener);
		category_search=(ImageView)findViewById(R.id.category_search);
		category_search.setOnClickListener(clickListener);
		
		category_item_map_img=(ImageView)findViewById(R.id.category_item_map_img);
		category_item_phone_layout=(RelativeLayout)findViewById(R.id.category_item_phone_layout);
		category_item_food_layout=(RelativeLayout)findViewById(R.id.category_item_food_layout);
		category_item_sightsee_layout=(RelativeLayout)findViewById(R.id.category_item_sightsee_layout);
		category_item_wharf_layout=(RelativeLayout)findViewById(R.id.category_item_wharf_layout);
		category_item_service_layout=(RelativeLayout)findViewById(R.id.category_item_service_layout);
		category_item_toilet_layout=(RelativeLayout)findViewById(R.id.category_item_toilet_layout);
		category_item_bus_layout=(RelativeLayout)findViewById(R.id.category_item_bus_layout);
		category_item_door_layout=(RelativeLayout)findViewById(R.id.category_item_door_layout);
		category_item_atm_layout=(LinearLayout)findViewById(R.id.category_item_atm_layout);
		category_item_married_layout=(LinearLayout)findViewById(R.id.category_item_married_layout);
		category_item_medical_layout=(LinearLayout)findViewById(R.id.category_item_medical_layout);
		
		category_item_map_img.setOnClickListener(clickListener);
		category_item_phone_layout.setOnClickListener(clickListener);
		category_item_food_layout.setOnClickListener(clickListener);
		category_item_sightsee_layout.setOnClickListener(clickListener);
		category_item_wharf_layout.setOnClickListener(clickListener);
		category_item_service_layout.setOnClickListener(clickListener);
		category_item_toilet_layout.setOnClickListener(clickListener);
		category_item_bus_layout.setOnClickListener(clickListener);
		category_item_door_layout.setOnClickListener(clickListener);
		category_item_atm_layout.setOnClickListener(clickListener);
		category_item_married_layout.setOnClickListener(clickListener);
		category_item_medical_layout.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Reacts to the soft keyboard's send action or a hardware Enter key; any other action returns
	 * false so the system handles it. event can be null, as for soft-keyboard actions, so it is
	 * checked before its key code is read.
	 */
	private OnEditorActionListener editorActionListener=new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// The raw trimmed text becomes the map title, while the query gets the encoded
				// form; typing "bus stop" gives q=bus%20stop because Uri.encode escapes the space.
				_title=category_edit.getText().toString().trim();
				// Free-text search sends an empty category and the trimmed text as q.
				String url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s","", Uri.encode(_title));
				new GetAsyncTask().execute(url);
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Closes the screen with the slide-right exit animation; shared by the back arrow and its
	 * surrounding layout.
	 */
	private OnClickListener backClickListener=new  OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationCategoryActivity.this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	private  OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each category case sets the map title, builds the URL with a fixed category slug and
			// an empty q, and starts a new task; the toilet row, for example, requests
			// ...?category=toilet&q=. url is declared in the first case and reused by the later
			// ones, since they share the switch's scope.
			switch (v.getId()) {
			case R.id.category_item_map_img:
				// Opens the map browser with a null POI list and without any request.
				MapActivity.startWithPOI(NavigationCategoryActivity.this, null, "地图浏览");
				break;
			case R.id.category_item_phone_layout://手机充电
				_title="手机充电站";
				String url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "charging-station","");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_food_layout://餐饮服务
				_title="餐饮服务";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "food","");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_sightsee_layout://观光车站
				_title="观光车站";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "rubberneck-bus-station", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_wharf_layout://天明码头
				_title="天明码头";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "dawn-dock", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_service_layout://服务点
				_title="服务点";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "service-point", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_toilet_layout://卫生间
				_title="卫生间";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "toilet", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_bus_layout://公交站
				_title="公交站";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "bus-station", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_door_layout://景区大门
				_title="景区大门";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "big-gate", "");
				new GetAsyncTask().execute(url);
				break;
			// Same request as the keyboard path: an empty category, and the trimmed text
			// URL-encoded as q.
			case R.id.category_search://搜索
				_title=category_edit.getText().toString().trim();
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "", Uri.encode(category_edit.getText().toString().trim()));
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_atm_layout://Atm
				_title="ATM";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "atm", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_married_layout://婚拍接待点
				_title="婚拍接待点";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "wedding-photography", "");
				new GetAsyncTask().execute(url);
				break;
			case R.id.category_item_medical_layout://医疗点
				_title="医疗点";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "medical-point", "");
				new GetAsyncTask().execute(url);
				break;
			// Both the row and its text are clickable, so both ids fall through to one request.
			case R.id.awarding_layout://兑奖处
			case R.id.awarding_text:
				_title="兑奖处";
				url=String.format("http://api.scenic-guide.example/app/infrastructures?category=%s&q=%s", "prize-exchange", "");
				new GetAsyncTask().execute(url);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the same exit animation as the back buttons, then passes the key on to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	  
	/**
	 * Runs one query, with params[0] as the full URL. It returns true only when the response has
	 * status 0 and at least one parsed point; every other outcome returns false, and onPostExecute
	 * then toasts errormsg.
	 */
	class GetAsyncTask extends AsyncTask<String, Void, Boolean>{
		/** Each search fills a list of its own, so overlapping searches do not mix. */
		private List<PoiWrap> poiWraps=new ArrayList<PoiWrap>();
		@Override
		protected void onPreExecute() {
			dialog=new LoadingDialog(NavigationCategoryActivity.this, "正在搜索");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// Runs off the UI thread. A null result skips parsing and returns false with
				// errormsg left as it was.
				String result = HttpUtils.getByHttpClient(NavigationCategoryActivity.this,params[0], null,null);
				System.out.println("搜索结果："+result);
				if(result!=null){
					try{
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("status");
						if(code==0){
							String data=jsonObject.getString("data");
							if(data!=null||data==""){
								JSONObject jObject;
								// The data string is parsed again as a JSON array of points; an
								// empty array ends in the no-results message below.
								JSONArray jsonArray = new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i++) {
									jObject = jsonArray.getJSONObject(i);
									String name = jObject.optString("name");
									// location is [lng, lat]
									JSONArray location = jObject.optJSONArray("location");
									// The array holds longitude first: [110.5, 25.1] gives lng
									// 110.5 and lat 25.1, which PoiWrap takes in lat, lng order.
									// An item without a location array makes optJSONArray return
									// null, so getDouble throws; the outer catch of Exception
									// turns the whole search into false.
									double lng = location.getDouble(0);
									double lat = location.getDouble(1);
									PoiWrap poiWrap = new PoiWrap(name, lat, lng);
									poiWraps.add(poiWrap);
								}
								if (poiWraps.size() > 0) {
									return true;
								} else {
									errormsg="没有查询到相关信息!";
									return false;
								}
							}
						}else{
							// On a non-zero status the server's msg becomes the toast text; a
							// missing msg throws JSONException, which is caught below.
							errormsg=jsonObject.getString("msg");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. On success MapActivity receives this task's own list together
			// with the current _title.
			dialog.dismiss();
			if(result){
				MapActivity.startWithPOI(NavigationCategoryActivity.this, poiWraps, _title);
			}else{
				Toast.makeText(NavigationCategoryActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
}
