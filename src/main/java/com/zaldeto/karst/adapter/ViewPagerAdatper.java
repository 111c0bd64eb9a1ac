/*
 * Serves pager pages from a fixed list of fragments: page i is list element i, and the page count
 * is the list size. The list is used as given and not copied here.
 */
package com.zaldeto.karst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页适配器：每页一个碎片
 */
public class ViewPagerAdatper extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ViewPagerAdatper(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
