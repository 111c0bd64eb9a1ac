/*
 * Third guide page; it inflates its layout with attachToRoot false, because the fragment framework
 * attaches the returned view itself.
 */
package com.zaldeto.karst.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.karst.R;

/**
 * 引导页第三页
 */
public class GuideThreeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guide_three, container, false);
	}
}
