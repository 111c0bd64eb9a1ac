// Stand-in for AMap's 3D map SDK class AMapOptions: the logo position constant.
package com.amap.api.maps;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}
