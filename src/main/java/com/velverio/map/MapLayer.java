/*
 * Abstract base for layers drawn by a map view. It holds name, title, size and scale-range
 * properties with plain accessors, and requires subclasses to draw themselves. It gives no-op
 * defaults for the touch, session location, target, profile and clear callbacks, so a subclass
 * overrides only the ones it needs.
 */
package com.velverio.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.velverio.map.geometry.Envelop;
import com.velverio.map.socket.JCSessionResult;

public abstract class MapLayer{
    private String _name;
    private String _title;
    private int _height;
    private int _width;
    private Rect _fullExtent;
    
    /**
     * Protected so that subclasses can check it in draw; layers start visible.
     */
    protected boolean _visible = true;
    
    /**
     * Protected for subclasses to read while drawing; it is false until set.
     */
    protected boolean _annotation;

    private double _maxScale;
    private double _minScale;

    public MapLayer() {

    }

    public String getName() {
        return _name;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isVisible() {
        return _visible;
    }

    public boolean isAnnotation() {
        return _annotation;
    }

    public int getHeight() {
        return _height;
    }

    public int getWidth() {
        return _width;
    }

    public double getMaxScale() {
        return _maxScale;
    }

    public double getMinScale() {
        return _minScale;
    }

    public Rect getFullExtent() {
        return _fullExtent;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public void setAnnotation(boolean annotation) {
        _annotation = annotation;
    }

    public void setHeight(int height) {
        _height = height;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public void setMaxScale(double maxScale) {
        _maxScale = maxScale;
    }

    public void setMinScale(double minScale) {
        _minScale = minScale;
    }

    /**
     *
     * @param canvas - 캔버스
     * @param extent - 맵 extent
     */
    public abstract void draw(Canvas canvas, Envelop extent);

    /**
     * By default the event is ignored and reported as unhandled by returning false.
     */
    public boolean onTouch(MotionEvent event){
        return false;
    }

    /**
     * The view calls this on every layer when it receives a location result; the base does nothing
     * with it.
     */
    public void onLocationResp(JCSessionResult.JCSessionResultLocation loc){
        //do nothing
    }

    public void onTargetResp(JCSessionResult.JCSessionResultTarget targetResult) {

    };

    /**
     * Receives profile changes forwarded by the view; the base ignores them.
     */
    public void setProfile(JCSessionResult.JCSessionResultProfile profile){

    };

    public void onClear() {

    }
}
