/*
 * Hosts one of three tab fragments in the wish_fragment container, picked first by the launching
 * intent's "type" extra and later by taps on the three menu entries. The third tab also shows a
 * screening bar. Its label starts as the profile's hometown and is replaced whenever a city-update
 * broadcast arrives. Tapping the bar adds or removes a single reused ScreeningFragment in a
 * separate container. The receiver registered in onCreate is unregistered in onDestroy, and the
 * on-screen back control and the back key both finish with the same slide-out animation.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.fragment.ScreeningFragment;
import com.zaldeto.karst.fragment.SpaceFellowFragment;
import com.zaldeto.karst.fragment.SpaceFriendsFragment;
import com.zaldeto.karst.fragment.SpaceNewsFragment;

public class SpaceFindActivity extends Activity {
	/**导航*/
	private RelativeLayout back_layout;
	private ImageView btn_ctg;
	private TextView spinner_nav;

	/**导航菜单*/
	private RelativeLayout space_menu_news_layout;
	private RelativeLayout space_menu_friends_layout;
	private RelativeLayout space_menu_fellow_layout;
	
	private TextView space_menu_news_text;
	private TextView space_menu_friends_text;
	private TextView space_menu_fellow_text;
	
	private RelativeLayout top_screening_layout;
	private TextView top_screening_text;
	
	private FragmentManager fragmentManager;
	
	/**好友*/
	private SpaceNewsFragment fragmentfriend;
	/**天空*/
	private SpaceFriendsFragment fragmentsky;
	/**小镇*/
	private SpaceFellowFragment fragmenttowns;
	/**
	 * Profile passed in the launching intent; it seeds the screening label and is handed to the
	 * fellow tab's fragment.
	 */
	private PersonProfileBean personProfileBean;
	
	/**筛选窗口*/
	private ScreeningFragment screeningFragment;
	/**
	 * Listens for the city-update action; registered in onCreate and unregistered in onDestroy, so
	 * those two calls must stay paired.
	 */
	private BroadcastReceivers receivers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_space_find);
		// Must run before the setText and switchFragment calls below, since both use views that
		// initControl looks up.
		initControl();

        receivers=new BroadcastReceivers();
		IntentFilter filter=new IntentFilter("com.velverio.jcsr.update.city");	
		registerReceiver(receivers, filter);
		
		fragmentManager=getFragmentManager();	
		// Defaults to 1, the first tab, when the extra is missing; any value other than 1, 2 or 3
		// leaves the container empty.
		int type=getIntent().getIntExtra("type", 1);
		
		// The bean is read without a check and getHometown is called on it at once, so the
		// launching intent must supply it.
		personProfileBean=(PersonProfileBean) getIntent().getSerializableExtra("bean");
		top_screening_text.setText(personProfileBean.getHometown());
		switchFragment(type);	
	}
	
	/**
	 * Shared by the back layout and the arrow icon; onKeyDown repeats the same finish-and-animate
	 * steps.
	 */
	private android.view.View.OnClickListener backClickListener=new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			// An enter animation of 0 means no animation for the screen coming back, while this
			// one slides out to the right.
			overridePendingTransition(0,R.anim.push_right_out);
		}
	};
	
	private void initControl(){
		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg=(ImageView) findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		
		spinner_nav=(TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText("小镇情");
		
		space_menu_news_layout=(RelativeLayout) findViewById(R.id.space_menu_news_layout);
		space_menu_friends_layout=(RelativeLayout) findViewById(R.id.space_menu_friends_layout);
		space_menu_fellow_layout=(RelativeLayout) findViewById(R.id.space_menu_fellow_layout);
		
		space_menu_news_text=(TextView) findViewById(R.id.space_menu_news_text);
		space_menu_friends_text=(TextView) findViewById(R.id.space_menu_friends_text);
		space_menu_fellow_text=(TextView) findViewById(R.id.space_menu_fellow_text);
		
		top_screening_layout=(RelativeLayout) findViewById(R.id.top_screening_layout);
		top_screening_text=(TextView) findViewById(R.id.top_screening_text);
		
		// The layout and its inner text both get the listener, so a tap on either reaches the same
		// case in clickListener.
		space_menu_news_layout.setOnClickListener(clickListener);
		space_menu_friends_layout.setOnClickListener(clickListener);
		space_menu_fellow_layout.setOnClickListener(clickListener);
		
		space_menu_news_text.setOnClickListener(clickListener);
		space_menu_friends_text.setOnClickListener(clickListener);
		space_menu_fellow_text.setOnClickListener(clickListener);
		
		top_screening_layout.setOnClickListener(clickListener);
		top_screening_text.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.space_menu_news_layout:
			case R.id.space_menu_news_text:
				switchFragment(1);
				break;
			case R.id.space_menu_friends_layout:
			case R.id.space_menu_friends_text:
				switchFragment(2);
				break;
			case R.id.space_menu_fellow_layout:
			case R.id.space_menu_fellow_text:
				switchFragment(3);
				break;
			case R.id.top_screening_layout:
			case R.id.top_screening_text:
				// The screening fragment is created on first use and then reused, and isShow
				// decides whether this tap adds or removes it; it goes into R.id.fragment, not the
				// tab container.
				FragmentTransaction ft = fragmentManager.beginTransaction();		
				if(screeningFragment==null)
					screeningFragment=new ScreeningFragment(fragmentManager);	
				if(screeningFragment.isShow())
					ft.remove(screeningFragment);
				else
					ft.add(R.id.fragment, screeningFragment);
				// Allows the commit even after the activity state has been saved, but then the
				// change is lost if the activity is restored.
				ft.commitAllowingStateLoss();							
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each call builds a new fragment and replaces whatever wish_fragment holds, so a tab's state
	 * is not kept across switches. It highlights the chosen menu text, greys the other two, and
	 * shows the screening bar only for type 3.
	 */
	private void switchFragment(int type){
		if(type==1){
			top_screening_layout.setVisibility(View.GONE);
			space_menu_news_text.setTextColor(getResources().getColor(R.color.space_menu_title_select));
			space_menu_friends_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			space_menu_fellow_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			FragmentTransaction ft = fragmentManager.beginTransaction();
			fragmentfriend=new SpaceNewsFragment();		
			ft.replace(R.id.wish_fragment, fragmentfriend);
			ft.commitAllowingStateLoss();
		}else if(type==2){
			top_screening_layout.setVisibility(View.GONE);
			space_menu_friends_text.setTextColor(getResources().getColor(R.color.space_menu_title_select));
			space_menu_news_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			space_menu_fellow_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			FragmentTransaction ft = fragmentManager.beginTransaction();
			fragmentsky=new SpaceFriendsFragment();
			ft.replace(R.id.wish_fragment, fragmentsky);
			ft.commitAllowingStateLoss();
		}else if(type==3){
			top_screening_layout.setVisibility(View.VISIBLE);
			space_menu_fellow_text.setTextColor(getResources().getColor(R.color.space_menu_title_select));
			space_menu_friends_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			space_menu_news_text.setTextColor(getResources().getColor(R.color.space_menu_title_noselect));
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Only this tab's fragment receives the profile bean.
			fragmenttowns=new SpaceFellowFragment(personProfileBean);
			ft.replace(R.id.wish_fragment, fragmenttowns);
			ft.commitAllowingStateLoss();
		}
		
	}
	/**
	 * Checks the action, then writes the broadcast's "city" extra into the screening label, which
	 * is visible only on the third tab.
	 */
	private class BroadcastReceivers extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.velverio.jcsr.update.city")){
				String hometown=intent.getStringExtra("city");
				top_screening_text.setText(hometown);
			}
             
		}	
	}
	
	@Override
	public void onDestroy() {
		// Drops the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(receivers);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-out animation, and the event is still passed on to
		// the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
