/*
 * Feeds an AR view with POI markers in one of two modes: a list of POIs, or a single route target.
 * Each constructor picks the mode, clears ARData, sets the viewer location, builds one JCPOIMarker
 * per POI and sets the view radius from the farthest distance. In list mode the POIs are first
 * binned by direction and given height offsets, so markers in the same sector sit at different
 * heights. updateLocation refreshes distances, radius and target bearing as the user moves, and
 * reinit rebuilds all markers. onClick makes a marker the target and reports it to the activity
 * given to setARActivity.
 */
package com.zaldeto.karst.data;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.ActivityARAli;
import com.zaldeto.karst.marker.JCPOIMarker;
import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.data.DataSource;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.utils.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JCAliPOIDataSource extends DataSource {

    private enum DataType {
        POIS,POI_ROUTE
    }
    
    /**
     * Returned by getMarkers and cleared in place by reinit, so anyone holding the returned
     * reference sees the rebuilt set.
     */
    private List<Marker> _cachedMarkers = new ArrayList<Marker>();

    private Context _context;
    
    /**
     * Only the list constructor sets this, so it stays null in route mode.
     */
    private List<PoiWrap> _pois;
    
    private ActivityARAli _activity;
    
    /**
     * Set by the route constructor or by onClick; null means no target, so hasArrow is false and
     * the getters return "" and -1.
     */
    private PoiWrap _targetPoi;
    
    private DataType _type;
    
    private LatLng _currentLoc;
    
    /**
     * Bearing to the target in degrees from _locationTargetAngle: 0 is north, 90 east, 270 west.
     */
    private float _locTargetAngle;
    
    /**
     * Must be called before the first marker click, because onClick reports to this activity
     * without a null check.
     */
    public void setARActivity(ActivityARAli activity) {
        _activity = activity;
    }
    
    
    
    public JCAliPOIDataSource(Context context, LatLng currentLoc, List<PoiWrap> pois) {
        _context = context;
        _type = DataType.POIS;
        _pois = pois;
        _currentLoc = currentLoc;
        _initPois(currentLoc);
    }
    
    public JCAliPOIDataSource(Context context, LatLng currentLoc, PoiWrap pw) {
        _context = context;
        _type = DataType.POI_ROUTE;
        _targetPoi = pw;
        _currentLoc = currentLoc;
        _initPoiRoute(currentLoc);
    }
    
    /**
     * Every cached marker is reset to red and then the clicked one turns blue, so only one marker
     * is ever highlighted. The bearing is computed before the activity is notified.
     */
    public void onClick(Marker marker) {
        for (Marker m : _cachedMarkers) {
            JCPOIMarker jm = (JCPOIMarker)m;
            jm.setRedBackground();
        }
        JCPOIMarker jm = (JCPOIMarker)marker;
        jm.setBlueBackground();
        
        _targetPoi = jm.getPoiWrap();
        _locTargetAngle = _locationTargetAngle(_currentLoc);
        
        _activity.onClickMarker(_targetPoi);
    }
    
    public boolean hasArrow() {
        return _targetPoi != null;
    }
    
    public String getTargetName() {
        return _targetPoi == null ? "" : _targetPoi.name;
    }
    
    public double getTargetDistance() {
        // -1 marks the no-target case, because a real line distance is never negative.
        return _targetPoi == null ? -1 : _targetPoi.distance;
    }
    
    public float getLocTargetAngle() {
        return _locTargetAngle;
    }
    
    @Override
    public List<Marker> getMarkers() {
        return _cachedMarkers;
    }
    
    /**
     * Builds the markers again from currentLoc in place of the old set.
     */
    public void reinit(LatLng currentLoc) {
        _currentLoc = currentLoc;
        // Both init paths append to _cachedMarkers, so the list is cleared first to avoid keeping
        // the old markers next to the new ones.
        _cachedMarkers.clear();
        if (_type == DataType.POIS) {
            _initPois(currentLoc);
        }
        else {
            _initPoiRoute(currentLoc);
        }
    }

    /**
     * Unlike reinit, this keeps the existing markers and only refreshes the viewer location, each
     * marker's distance, the radius and the bearing.
     */
    public void updateLocation(LatLng currentLoc) {
        _currentLoc = currentLoc;
        _h = 2;
        Location lc = new Location("ali");
        lc.setLongitude(currentLoc.longitude);
        lc.setLatitude(currentLoc.latitude);
        lc.setAltitude(_getHeight());
        ARData.setCurrentLocation(lc);
        
        double maxDist = 0;
        // The height pass reads _pois, which exists only in POIS mode.
        if (_type == DataType.POIS) {
            _adjPOIHeight(12, currentLoc);
        }
        for (Marker m : _cachedMarkers) {
            JCPOIMarker jm = (JCPOIMarker)m;
            PoiWrap pw = jm.getPoiWrap();
            LatLng targetLoc = new LatLng(pw.lat, pw.lng);
            pw.distance = AMapUtils.calculateLineDistance(targetLoc, currentLoc);
            pw.armarker.updateDistance(pw.distance);
            
            if (maxDist < pw.distance) {
            	maxDist = pw.distance;
            }
        }
        ARData.setRadius(_adjMaxDistance(maxDist));
        
        if (_targetPoi != null) {
            _locTargetAngle = _locationTargetAngle(currentLoc);
        }
    }
    
    /**
     * The viewer altitude here comes from the target's adjHeight, not from _getHeight as in list
     * mode.
     */
    private void _initPoiRoute(LatLng currentLoc) {
        ARData.clean();
        _h = 2;
        _count = 1;
        
        Location lc = new Location("ali");
        lc.setLongitude(currentLoc.longitude);
        lc.setLatitude(currentLoc.latitude);
        lc.setAltitude(_targetPoi.adjHeight);
        ARData.setCurrentLocation(lc);
        LogManager.amLog("target height:" + _targetPoi.adjHeight);
        
        LatLng targetLoc = new LatLng(_targetPoi.lat, _targetPoi.lng);
        double dist = AMapUtils.calculateLineDistance(targetLoc, currentLoc);
        
        JCPOIMarker marker;
        marker = new JCPOIMarker(_targetPoi, this, Color.RED, _context);
        _targetPoi.armarker = marker;
        _cachedMarkers.add(marker);
    
        // The radius is the distance scaled by _adjMaxDistance; for example, 1800 m gives 2.0.
        ARData.setRadius(_adjMaxDistance(dist));
        ARData.addMarkers(_cachedMarkers);
        
        _locTargetAngle = _locationTargetAngle(currentLoc);
    }
    
    /**
     * Measures the angle in degrees between north (0,1) and the vector to the target in (lng, lat)
     * units. acos only yields values from 0 to 180, so targets to the west are measured the other
     * way round, from 180 to 360. If the target is exactly at loc, the magnitude is zero and the
     * result is NaN.
     */
    private float _locationTargetAngle(LatLng loc) {
        Vector vn = new Vector(0, 1);
        Vector vt = new Vector(_targetPoi.lng - loc.longitude, _targetPoi.lat - loc.latitude);
        double cosTheta = vt.dotProduct(vn) / (vt.mag() * vn.mag());
        double radianTheta = Math.acos(cosTheta);
        // Example: a target due east gives vt = (1, 0), so acos(0) is 90 degrees; due west gives
        // vt = (-1, 0), so 360 - 90 = 270.
        if (vt.x < 0) {
            radianTheta = 2 * Math.PI - radianTheta;
        }
        double degreeTheta = Math.toDegrees(radianTheta);
        LogManager.amLog("+++++++++++++++++ target:" + _targetPoi.name);
        LogManager.amLog("+++++++++++++++++vt  x:" + vt.x + ", y:" + vt.y);
        LogManager.amLog("+++++++++++++++++loc lat:" + loc.latitude + ", lng:" + loc.longitude);
        LogManager.amLog("+++++++++++++++++tar lat:" + _targetPoi.lat + ", lng:" + _targetPoi.lng);
        LogManager.amLog("+++++++++++++++++loc target angle:" + degreeTheta);
        return (float) degreeTheta;
    }
    /**
     * Builds the markers from each POI's existing distance, which is not recomputed here. The
     * angle pass runs before the markers are built and sorts _pois in place, which also reorders
     * the list given to the constructor.
     */
    private void _initPois(LatLng currentLoc) {
        ARData.clean();
        _h = 2;
        
        Location lc = new Location("ali");
        lc.setLongitude(currentLoc.longitude);
        lc.setLatitude(currentLoc.latitude);
        lc.setAltitude(_getHeight());
        ARData.setCurrentLocation(lc);
        
        double maxDist = 0;
        _adjPOIHeight(12, currentLoc);
        for (PoiWrap pw : _pois) {
            if (maxDist < pw.distance) {
                maxDist = pw.distance;
            }
            
            JCPOIMarker marker;
            marker = new JCPOIMarker(pw, this, Color.RED, _context);
            _cachedMarkers.add(marker);
            pw.armarker = marker;
        }
        ARData.setRadius(_adjMaxDistance(maxDist));
        ARData.addMarkers(_cachedMarkers);
        
        if (_targetPoi != null) {
            _locTargetAngle = _locationTargetAngle(currentLoc);
        }
    }

    /**
     * _h is reset to 2 by both init paths and by updateLocation, and _getHeight divides it by 10.
     */
    private int _h;
    private int _count;
    private void _incrHeight(int dist, int inc) {
        if (dist > 200) {
            if (inc < 400) {
                inc = 400;
            }
            if (inc > 800) {
                inc = 800;
            }
            _h += inc;
        }
    }
    
    private int _getHeight() {
        // Integer division: with _h at 2 this gives 0.
        return _h / 10;
    }
    
    /**
     * Divides a distance by 900 to get the AR radius; for example, 900 m maps to 1.0.
     */
    private float _adjMaxDistance(double dist) {
        return (float) (dist / 900);
    }

    /**
     * Splits the full circle into segNum equal sectors by each POI's angle and passes each
     * sector's POIs, in ascending angle order, to _adjSeg. An empty list is skipped.
     */
    private void _adjPOIHeight(int segNum, final LatLng currentLoc) {
        if (_pois.size() > 0) {
            final double lat = currentLoc.latitude;
            final double lon = currentLoc.longitude;
            Vector np = new Vector(0, 1);
            for (PoiWrap p : _pois) {
               // Latitude comes first here, so the reference (0,1) points along longitude. POIs
               // with a negative latitude difference get PI added, which puts their degrees in
               // 0..360 for sorting and binning.
               Vector vp = new Vector(p.lat - lat, p.lng - lon);
               double cosTheta = vp.dotProduct(np) / (vp.mag() * np.mag());
               double radianTheta = Math.acos(cosTheta);
               if (vp.x < 0) {
                   radianTheta = Math.PI + radianTheta;
               }
               
               double degreeTheta = Math.toDegrees(radianTheta);
               p.angle = degreeTheta;
            }
            Collections.sort(_pois, _poiComparator);
            for (PoiWrap p : _pois) {
                LogManager.amLog("theta:" + p.angle + ", name:" + p.name);
            }
            // With segNum 12 each sector spans 30 degrees.
            final double segStep = 360 / segNum;
            final double firstAngle = _pois.get(0).angle;
            // Sectors below the smallest angle hold no POIs, so the loop starts at the first
            // sector that has one. Example: a smallest angle of 75 gives startSeg 2, which covers
            // 60..90.
            final int startSeg = (int)(firstAngle / segStep);
            final int listLen = _pois.size();
            int listIndex = 0;
            for (int i = startSeg; i < segNum; ++i) {
                int j = listIndex;
                List<PoiWrap> segPois = new ArrayList<PoiWrap>();
                double segStart = i * segStep;
                double segEnd = segStart + segStep;
                // The list is sorted, so each sector takes a run of POIs with angle below segEnd,
                // and listIndex carries on from there. Example: angles 75, 80, 130 put [75, 80] in
                // sector 2, nothing in sector 3 and [130] in sector 4.
                for (; j < listLen; ++j) {
                    PoiWrap p = _pois.get(j);
                    if (p.angle < segEnd) {
                        segPois.add(p);
                    }
                    else {
                        break;
                    }
                }
                listIndex = j;
                _adjSeg(segPois);
            }
        }
    }
    
    /**
     * Sets adjHeight for the POIs of one sector, working outward from the middle index; sectors
     * with fewer than two POIs keep their previous heights.
     */
    private void _adjSeg(List<PoiWrap> pois) {
        final double step = 5;
        final int len = pois.size();
        if (len < 2) {
            return;
        }
        final int mid = len / 2;
        int stepCount = 0;
        int updownCount = 0;
        int updownFlag = 1;//1:up; -1:down

        // From mid upward the sign cycles up, down, up every three POIs. Example: with 5 POIs each
        // at 100 m, indices 2, 3 and 4 get 0, -5 and 10.
        for (int i = mid; i < len; ++i) {
            PoiWrap p = pois.get(i);
            if (2 == updownCount) {
                updownCount = 0;
                updownFlag = 1;
            }
            else if (0 == updownCount){
                updownFlag = 1;
            }
            else if (1 == updownCount) {
                updownFlag = -1;
            }
            
            p.adjHeight = step * stepCount * updownFlag * p.distance / 100;
            
            ++stepCount;
            ++updownCount;
        }

        stepCount = 0;
        updownCount = 0;
        updownFlag = 1;//1:up; -1:down
        // Walks from mid down to index 0, and mid is set again, replacing its value from the loop
        // above. The second assignment in each pass is the one that stays; with each POI at 100 m,
        // indices 2, 1 and 0 end at 5, 15 and 25.
        for (int i = mid; i >= 0; --i) {
            PoiWrap p = pois.get(i);
            if (2 == updownCount) {
                updownCount = 0;
                updownFlag = 1;
            }
            else if (0 == updownCount){
                updownFlag = 1;
            }
            else if (1 == updownCount) {
                updownFlag = -1;
            }
            
            p.adjHeight = step * stepCount * updownFlag * p.distance / 100;

            ++stepCount;
            ++updownCount;
            
            p.adjHeight = step * stepCount * updownFlag * p.distance / 100;

            ++stepCount;
            ++updownCount;
        }
    }
    
    /**
     * Sorts by ascending angle; equal angles compare as 0, so their order depends on the stable
     * Collections.sort.
     */
    private Comparator<PoiWrap> _poiComparator = new Comparator<PoiWrap>() {
        @Override
        public int compare(PoiWrap p1, PoiWrap p2) {
            int ret = 0;
            if (p1.angle < p2.angle) {
                ret = -1;
            }
            else if (p1.angle == p2.angle) {
                ret = 0;
            }
            else if (p1.angle > p2.angle) {
                ret = 1;
            }
            return ret;
        }
    };
    
    /**
     * Minimal 2D vector used only for the dot-product angle calculations above.
     */
    private class Vector {
        public Vector(double x, double y) {
            this.x = x;
            this.y = y;
        }
        
        public double mag() {
            return Math.sqrt(x * x + y * y);
        }
        
        public double dotProduct(Vector v) {
            return x * v.x + y * v.y;
        }
        
        public final double x;
        public final double y;
    }
}
