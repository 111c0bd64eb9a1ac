/*
 * Hosts the app's four main screens as tabs switched from a radio-button bar, and forwards push
 * payloads to a push screen. onCreate first starts a background fetch that stores push data on the
 * application object. It then opens PushActivity if the launching intent carries the "push"
 * marker, and only after that builds the tabs. onNewIntent repeats the forwarding for intents
 * delivered to an instance that already exists. tabHost and mapRadio are public static and are
 * assigned only in initView, so they stay null until the first onCreate has finished.
 */
package com.zaldeto.karst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PushEntity;
import com.zaldeto.karst.https.HttpUtils;

/**
 * 项目首页
 * @ClassName: HomeActivity 
 *
 */
public class HomeActivity extends TabActivity {
	
    /**
     * Each tag serves both as the tab's indicator label and as the key the radio listener selects
     * by, so it must match the tag given to newTabSpec in initView.
     */
    public static final String TAB_HOME="home";
    public static final String TAB_MAP ="map";
    public static final String TAB_FIND ="find";
    public static final String TAB_PERSON ="person";
    private JCApplication jcApplication;
    public static TabHost tabHost;
    public static RadioButton mapRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		jcApplication = (JCApplication) getApplication();
		// The fetch runs alongside the rest of onCreate; its result lands on JCApplication, not on
		// this activity.
		new GetPushAsyncTask().execute();
		//接收推送
		if (getIntent().getStringExtra("push").equals("push")) {
			// The serialized entity is passed through unchanged, and PushActivity opens on top of
			// the tab host built just after.
			PushEntity.DataEntity entity = (PushEntity.DataEntity) getIntent().getSerializableExtra("entity");
			Intent i = new Intent();
			i.setClass(HomeActivity.this, PushActivity.class);
			i.putExtra("entity", entity);
			startActivity(i);
		}
		//默认主页面
		initView();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		//接收推送
		if(intent.getStringExtra("push").equals("push")){
			// Same forwarding as in onCreate, for intents delivered to a running instance, where
			// onCreate is not called again.
			PushEntity.DataEntity entity=(PushEntity.DataEntity) intent.getSerializableExtra("entity");
			Intent i=new Intent();
			i.setClass(HomeActivity.this, PushActivity.class);
			i.putExtra("entity", entity);
			startActivity(i);
		}
		super.onNewIntent(intent);
	}
	/**
	 * @Description: 初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		// initView must run before the radio listener fires, since the listener reads the static
		// tabHost set here.
		tabHost = getTabHost();
		RadioGroup radioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		mapRadio = (RadioButton) findViewById(R.id.home_menu_map);
		Intent i_home = new Intent();
		i_home.setClass(HomeActivity.this, MainActivity.class);
		// Each tab hosts a whole activity launched from its Intent; addTab order gives indices 0
		// to 3, so setCurrentTab(0) below selects the home tab.
		TabHost.TabSpec tab1 = tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(i_home);
		tabHost.addTab(tab1);
		
		Intent i_map = new Intent();
		i_map.setClass(HomeActivity.this, MapBrowseActivity.class);
		TabHost.TabSpec tab2 = tabHost.newTabSpec(TAB_MAP).setIndicator(TAB_MAP).setContent(i_map);
		tabHost.addTab(tab2);
		
		Intent i_find = new Intent();
		i_find.setClass(HomeActivity.this, SpaceHomeActivity.class);
		TabHost.TabSpec tab3 = tabHost.newTabSpec(TAB_FIND).setIndicator(TAB_FIND).setContent(i_find);
		tabHost.addTab(tab3);
		
		Intent i_person = new Intent();
		i_person.setClass(HomeActivity.this, PersonCenterActivity.class);
		// Only the person tab's intent carries an extra, "type" = "person".
		i_person.putExtra("type", "person");
		TabHost.TabSpec tab4 = tabHost.newTabSpec(TAB_PERSON).setIndicator(TAB_PERSON).setContent(i_person);
		tabHost.addTab(tab4);
		
		tabHost.setCurrentTab(0);

	}
	/**
	 * 导航切换事件
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked radio id to a tab tag; ids not listed leave the current tab
			// unchanged.
			switch (checkedId) {
			case R.id.home_menu_page://首页
				tabHost.setCurrentTabByTag(TAB_HOME);
				break;
			case R.id.home_menu_map://地图
				tabHost.setCurrentTabByTag(TAB_MAP);
				break;
			case R.id.home_menu_find://发现
				tabHost.setCurrentTabByTag(TAB_FIND);
				break;
			case R.id.home_menu_person://个人
				tabHost.setCurrentTabByTag(TAB_PERSON);
				break;
			}
		}
	};
	
	/**
	 * Fetches push data off the UI thread and stores it only when parsing yields an entity whose
	 * status is 0; any exception is printed and swallowed, and the application's previous push
	 * entity is left as it was.
	 */
	class GetPushAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A null reply skips parsing; malformed JSON throws and ends up in the catch
				// below.
				String pushResult=HttpUtils.getByHttpClient(HomeActivity.this, "https://api.scenic.example/app/beacon-pushes", null, null);
				if (pushResult!=null) {
					PushEntity pushEntity=JSON.parseObject(pushResult,PushEntity.class);
					if (pushEntity!=null&&pushEntity.getStatus()==0) {
						jcApplication.setPushEntity(pushEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
	}
}
