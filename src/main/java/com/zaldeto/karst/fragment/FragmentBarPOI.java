/*
 * Title bar panel over the map. It shows a title that may be set before or after its view exists,
 * and asks the map to exit when back is pressed. Closing only removes the panel.
 */
package com.zaldeto.karst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.karst.IMap;
import com.zaldeto.karst.R;

/**
 * 地图顶部的标题栏：显示当前poi列表的标题，返回退出地图
 */
public class FragmentBarPOI extends FragmentMapAbstract {

	private String _title;
	private TextView _lableTitle;

	public FragmentBarPOI(IMap iMap) {
		super(iMap);
	}

	/**
	 * 可在界面创建之前调用，创建时再显示
	 */
	public void setTitle(String title) {
		_title = title;
		// Before onCreateView the label is null, so the title is only stored and is applied when
		// the view is created.
		if (_lableTitle != null) {
			_lableTitle.setText(title);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bar_poi, container, false);
		_lableTitle = (TextView) view.findViewById(R.id.bar_poi_title);
		_lableTitle.setText(_title);
		view.findViewById(R.id.bar_poi_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_iMap.mapExit();
			}
		});
		return view;
	}

	@Override
	public void closeClean() {
		// This panel adds nothing to the map, so closing is just removal.
		removeSelf();
	}
}
