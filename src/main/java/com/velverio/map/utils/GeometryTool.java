/*
 * Converts geometries to and from text in which each point is "x,y" and points are separated by
 * single spaces. Geo2String writes one pair for a point; any other type is cast to Polyline and
 * each pair is written followed by a space. String2Geo chooses a builder from a lower-case type
 * name and returns null for an unknown name.
 */
package com.velverio.map.utils;

import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.geometry.Polyline;

import java.util.List;

public class GeometryTool {

	private static final String GEO_TYPE_POLYGON = "polygon";
	private static final String GEO_TYPE_POINT = "point";
	private static final String GEO_TYPE_POLYLINE = "polyline";
	

	public static String Geo2String(Geometry geo){
		StringBuilder sb = new StringBuilder();
		if(Geometry.TYPE.POINT == geo.getType()){
			Point p = (Point)geo;
			sb.append(p.getX());
			sb.append(",");
			sb.append(p.getY());
		}else{
			List<Point> points = ((Polyline)geo).getPoints();
			// Every pair, including the last, gets a trailing space.
			for (Point p : points) {
				sb.append(p.getX());
				sb.append(",");
				sb.append(p.getY());
				sb.append(" ");
			}
		}
		
		return sb.toString();
	}
	
	
	public static Geometry String2Geo(String geoType, String geoData){

	
		// The match is case-sensitive, so "Point" returns null.
		if(GEO_TYPE_POINT.equals(geoType)){
			
			return _makePoint(geoData);		
		}else if(GEO_TYPE_POLYLINE.equals(geoType)){

			return _makePolyline(geoData);
		}else if(GEO_TYPE_POLYGON.equals(geoType)){

			return _makePolygon(geoData);
		}else{
			return null;
		}

	}
	
	
	private static Polygon _makePolygon(String data){
		Polygon ret = new Polygon();
		float[] points = _getPoints(data);
		// Two floats make one point: "0,0 4,0 4,3" gives six floats, so three points are added
		// before addEnd.
		int length = points.length/2;
		for (int i = 0; i < length; i++) {
			ret.addPoint(points[i*2 + 0], points[i*2 + 1]);
		}

		ret.addEnd();
		return ret;
	}
	private static Polyline _makePolyline(String data) {
	
		Polyline ret = new Polyline();

		float[] points = _getPoints(data);
		int length = points.length/2;
		for (int i = 0; i < length; i++) {
			ret.addPoint(points[i*2 + 0], points[i*2 + 1]);
		}

		ret.addEnd();
		return ret;
	}
	
	private static Point _makePoint(String data) {
		float[] points = _getPoints(data);				
		// Only the first pair is used; any later pairs are ignored.
		return new Point(points[0], points[1]);
	}
	
	
	private static float[] _getPoints(String pointsStr){

		float[] ret_val = null;
		// split drops trailing empty entries, so a trailing space is harmless, but a doubled space
		// yields an empty entry that becomes (0,0).
		String[] points = pointsStr.split(" ");

		if (null != points && points.length > 0) {
			ret_val = new float[points.length * 2];
			int index = 0;
		
			for (String point : points) {
				String[] x_y = point.split(",");

				// A missing or unparsable coordinate stays 0: "5" gives x 5 and y 0, because the
				// absent index is caught.
				float x = 0;
				try {
					x = Float.parseFloat(x_y[0]);
				} catch (Exception e) {
				}

				float y = 0;
				try {
					y = Float.parseFloat(x_y[1]);
				} catch (Exception e) {
				}

				ret_val[index + 0] = x;
				ret_val[index + 1] = y;
				index += 2;
			}
		}
		
		return ret_val;
	}
}
