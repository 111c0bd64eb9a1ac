// Stand-in for AMap's 3D map SDK class MapView: a plain view with no map drawing that owns one AMap
// and tells its OnMapLoadedListener once the view has been laid out for the first time.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap _map;
	private boolean _loadPosted;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE5E3DF);
	}

	public AMap getMap() {
		if (_map == null) {
			_map = new AMap(this);
		}
		return _map;
	}

	/**
	 * Empty in this stub; AMap's MapView needs these lifecycle calls forwarded before its map
	 * works.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!_loadPosted) {
			_loadPosted = true;
			// posted, so a listener set later in the same pass still gets the call
			post(new Runnable() {
				@Override
				public void run() {
					getMap().mapLoaded();
				}
			});
		}
	}
}
