/*
 * Detail panel for one nearby spot. On creation it takes a drawable from ScenicData, fills in name
 * and description, and shows the straight-line distance from the given location. The back and AR
 * buttons hand control to IMap. closeClean returns the drawable to ScenicData before removing the
 * panel, so creation and close come in pairs.
 */
package com.zaldeto.karst.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.IMap;
import com.zaldeto.karst.R;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;

/**
 * 附近景点详情：图片、名称、距离、介绍；返回或进入AR实景
 */
public class FragmentProxiDetail extends FragmentMapAbstract {

	private final ScenicData _scenicData;
	private final PoiWrap _poi;
	/**
	 * Fixed at construction, so the distance shown does not follow later moves.
	 */
	private final LatLng _loc;
	private BitmapDrawable _bdDetail;
	private ImageView _imgDetail;

	public FragmentProxiDetail(IMap iMap, ScenicData scenicData, PoiWrap poi, LatLng loc) {
		super(iMap);
		_scenicData = scenicData;
		_poi = poi;
		_loc = loc;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_proxi_detail, container, false);
		// Held by this panel until closeClean returns it through cleanDrawable.
		_bdDetail = _scenicData.getDetail(_poi);
		_imgDetail = (ImageView) view.findViewById(R.id.proxi_detail_img);
		_imgDetail.setImageDrawable(_bdDetail);
		((TextView) view.findViewById(R.id.proxi_detail_name)).setText(_poi.name);
		((TextView) view.findViewById(R.id.proxi_detail_des)).setText(_poi.description);
		// Result is in meters; 123.6 is shown as 距离124米 after %.0f rounding.
		float dist = AMapUtils.calculateLineDistance(new LatLng(_poi.lat, _poi.lng), _loc);
		((TextView) view.findViewById(R.id.proxi_detail_dist)).setText(String.format("距离%.0f米", dist));

		view.findViewById(R.id.proxi_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_iMap.mapGoBack();
			}
		});
		view.findViewById(R.id.proxi_detail_ar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_iMap.mapARTo(_poi);
			}
		});
		return view;
	}

	@Override
	public void closeClean() {
		// Null means the view was never created or the panel is already closed, so a second close
		// skips cleanup.
		if (_bdDetail != null) {
			// The image is detached before the drawable is released, so the view no longer refers
			// to it.
			_imgDetail.setImageDrawable(null);
			_scenicData.cleanDrawable(_bdDetail);
			_bdDetail = null;
		}
		removeSelf();
	}
}
