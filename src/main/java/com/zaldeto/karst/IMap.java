/*
 * Contract for a map screen. Callers hand it points of interest to draw and ask it to show scenic
 * or proximity details, route or open AR to a point, show or hide the user's location, centre,
 * redraw or exit. Some methods return the created map objects (markers, polygons, ground overlays)
 * so callers can keep a handle to them. The constants give a broadcast action name, extra key
 * names for latitude and longitude, and a fixed coordinate pair.
 */
package com.zaldeto.karst;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.zaldeto.karst.data.PoiWrap;

import java.util.List;

public interface IMap {

	/**
	 * Intent action string; KEY_LAT and KEY_LNG below are the key names for the latitude and
	 * longitude values.
	 */
	public static final String ACTION_UPDATE_LOCATION = "com.velverio.jcsr.updatelocation";
	/**
	 * Fixed coordinate pair, latitude first and longitude second, the same order that mapCenterTo
	 * takes.
	 */
	public static final double LIMIT_LAT = 18.296185;
	public static final double LIMIT_LNG = 109.346521;
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LNG = "longitude";

	public abstract void mapDisplayPoi(List<PoiWrap> lstPoi);

	public abstract void mapScenicDetail(PoiWrap poi);

	public abstract void mapProxiDetail(PoiWrap poi);

	public abstract void mapGoBack();

	public abstract void mapGoPoiDisplay();

	public abstract void mapGoTreasure();

	/**
	 * 
	 * @param isShow
	 *            true显示定位信息；false隐藏
	 * 
	 */
	public abstract void mapMyLocation(boolean isShow);

	/**
	 * Latitude comes before longitude here, the reverse of x/y order.
	 */
	public abstract void mapCenterTo(double lat, double lng);

	/**
	 * 显示
	 * 
	 * @param ishide
	 */
	public abstract void mapProxi(boolean ishide);

	public abstract void mapExit();

	public abstract void mapInvalidate();

	public abstract void mapARTo(PoiWrap poi);

	public abstract void mapRouteTo(PoiWrap poi, boolean isProxi);

	/**
	 * Returns the created Marker so the caller holds a handle to it for later changes.
	 */
	public abstract Marker mapAddMarker(MarkerOptions markerOptions);

	public abstract void animateCamera(CameraUpdate update);

	/**
	 * 添加多边形
	 * 
	 * @param array
	 *            - 点集合
	 * @param strokeWidth
	 *            - 线宽度
	 * @param strokeColor
	 *            - 线颜色
	 * @param fillColor
	 *            - 填充颜色
	 */
	public Polygon mapAddPolygon(double[] array, int strokeWidth,
			int strokeColor, int fillColor);

	/**
	 * 在指定范围内添加图片
	 * 
	 * @param drawableRes
	 *            - 图片
	 * @param array
	 *            - 范围坐标
	 */
	public GroundOverlay mapAddGroundOverlay(int drawableRes, double...array);
}
