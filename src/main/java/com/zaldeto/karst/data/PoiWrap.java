/*
 * Mutable record for one point of interest, built from a map search PoiItem or from an explicit
 * name and coordinates. Other code fills in the remaining public fields later: distance, the map
 * and AR markers, store info, adjHeight and angle, and the detail image, description and link.
 */
package com.zaldeto.karst.data;

import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.zaldeto.karst.marker.JCPOIMarker;

public class PoiWrap {

    public PoiWrap(PoiItem pi) {
        this.name = pi.getTitle();
        this.lat = pi.getLatLonPoint().getLatitude();
        this.lng = pi.getLatLonPoint().getLongitude();
        
        this.adjHeight = 0;
        this.angle = 0;
    }
    
    public PoiWrap(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        
        this.adjHeight = 0;
        this.angle = 0;
    }
    public String name;
    public double lat;
    public double lng;
    /**
     * Written in meters by the data sources from AMapUtils.calculateLineDistance on each location
     * update.
     */
    public double distance;
    
    public Marker marker;
    public JCPOIMarker armarker;
    
    public boolean isStore;
    public String storeId;
    
    public double adjHeight;
    public double angle;
    
    public String img;
    public String description;
    public String url;
}
