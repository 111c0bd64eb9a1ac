/*
 * Lets the user pick a hometown from a list loaded from the bundled city.json asset and saves the
 * choice to the server. parseJson fills the list before initControl hands it to the adapter. A row
 * tap posts the chosen value through PostGetAsyncTask, which on success returns the updated
 * profile to the caller with result code 1 under "person". Back taps and the back key return
 * RESULT_CANCELED.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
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

import com.zaldeto.karst.adapter.PersonCityAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.bean.WholeCityEntity;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class PersonCityActivity extends Activity {

	private TextView title;
	private ImageView back;
	private RelativeLayout backLayout;
	private ListView listview;
	/**
	 * Filled once by parseJson; the ListView's row positions index straight into it.
	 */
	private List<WholeCityEntity> list;
	
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private PersonProfileBean personProfileBean;
	
	private PersonCityAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		jcApplication = (JCApplication) getApplication();
		list = new ArrayList<WholeCityEntity>();
		// Must run before initControl, since the adapter is built from this list.
		parseJson();
		initControl();
	}

	// 初始化
	private void initControl() {
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info_address);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		findViewById(R.id.person_group_down).setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.activity_city_listview);
		adapter = new PersonCityAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);
	}
	
	// 解析JSON文件
	private void parseJson() {
		try {
			InputStream is = getAssets().open("city.json");
			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String text = new String(buffer, "UTF-8");
			JSONArray cities = new JSONArray(text); 
			for(int i = 0; i < cities.length(); i++){
				WholeCityEntity cityBean = new WholeCityEntity();
				// Each array entry contributes only its "State" value, and optString gives an
				// empty string when the key is absent; any failure prints the trace and keeps
				// whatever entries were added so far.
				cityBean.setState(cities.getJSONObject(i).optString("State"));
				list.add(cityBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	// listview监听点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			WholeCityEntity bean = list.get(position);
			try {
				JSONObject params = new JSONObject();
				// The request body carries only the hometown field, e.g. {"hometown": state of the
				// tapped row}.
				params.put("hometown", bean.getState());
				new PostGetAsyncTask().execute(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// A new dialog is created for each task and dismissed in onPostExecute whatever the
			// outcome.
			dialog = new LoadingDialog(PersonCityActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String postString = HttpUtils.postByHttpClient(PersonCityActivity.this, "https://api.scenic.example/app/tourists/update", params[0], jcApplication.getToken());
				System.out.println("修改资料："+postString);
				if(postString != null){
					 JSONObject objPostString = new JSONObject(postString);		     
						int code = objPostString.getInt("status");
						// Status 0 is success, and the returned profile is parsed so it can be
						// passed back to the caller.
						if (code == 0) {//修改成功
							String object = objPostString.getString("data");
							if(object != null || object == ""){		
								personProfileBean = PersonProfileBean.parse(object);
								if(personProfileBean != null){
									return true;
								}
							}
						}else{//修改不成功
							// The server message replaces errormsg and stays there for later
							// attempts; only JSONException is caught in this method.
							errormsg = objPostString.getString("msg"); 
						}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(PersonCityActivity.this, "修改成功!",Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("person", personProfileBean);
                // Result code 1 carries the updated bean under "person" for the caller.
                setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonCityActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Failure text shown when no server message was read, for example on a null response.
	 */
	private String errormsg = "修改失败!";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels explicitly so the caller can tell a back press from a saved change.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
