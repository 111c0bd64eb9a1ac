/*
 * Shows four introductory fragments as pages in a ViewPager. initData builds the fragment list
 * first, because initControl hands that list to the pager adapter. Pages appear in the order the
 * fragments are added, and the pager starts on the first one.
 */
package com.zaldeto.karst;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zaldeto.karst.adapter.ViewPagerAdatper;
import com.zaldeto.karst.fragment.GuideFourFragment;
import com.zaldeto.karst.fragment.GuideOneFragment;
import com.zaldeto.karst.fragment.GuideThreeFragment;
import com.zaldeto.karst.fragment.GuideTwoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends FragmentActivity {
	private ViewPager viewPager;

	/** 碎片集合 */
	private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		//初始化界面数据
		initData();

		//初始化页面控件
		initControl();
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// Insertion order sets the page order: GuideOneFragment is page 0 and GuideFourFragment is
		// page 3.
		list = new ArrayList<Fragment>();
		Fragment f1 = new GuideOneFragment();
		list.add(f1);
		Fragment f2 = new GuideTwoFragment();
		list.add(f2);
		Fragment f3 = new GuideThreeFragment();
		list.add(f3);
		Fragment f4 = new GuideFourFragment();
		list.add(f4);

	}

	/**
	 * 初始化页面控件
	 */
	private void initControl() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// The adapter gets the list built in initData, so initData must run before this method.
		ViewPagerAdatper adapter = new ViewPagerAdatper(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(0);
	}
}
