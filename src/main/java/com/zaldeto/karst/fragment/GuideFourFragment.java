/*
 * Last guide page. Its start button records that the guide was seen, opens the home screen, and
 * closes the guide activity with a slide animation.
 */
package com.zaldeto.karst.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.karst.HomeActivity;
import com.zaldeto.karst.R;

/**
 * 引导页第四页：进入首页，以后启动不再显示引导页
 */
public class GuideFourFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_four, container, false);
		view.findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// WelcomeActivity读取此标志
				activity.getSharedPreferences("JCNETWORKISFIRET", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
				Intent intent = new Intent(activity, HomeActivity.class);
				// The home screen receives the extra push set to main.
				intent.putExtra("push", "main");
				startActivity(intent);
				activity.finish();
				// Called right after finish, so the slide applies to this exit.
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return view;
	}
}
