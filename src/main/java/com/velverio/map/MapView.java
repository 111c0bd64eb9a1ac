/*
 * Android view that shows a stack of map layers under one transform matrix. One-finger drags pan
 * the map and two-finger pinches zoom it. Each touch goes first to every layer; then, unless the
 * map is locked, it updates the matrix starting from a copy saved when the gesture began. Every
 * matrix change is followed by refreshing the inverse matrix, which drawing uses to find the
 * visible map extent and which converts screen points to map points. Session results are forwarded
 * to all layers in insertion order.
 */
package com.velverio.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.socket.JCSessionResult;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View{

    protected static final int NONE = 0;
    protected static final int DRAG = 1;
    protected static final int ZOOM = 2;

    protected PointF _start = new PointF();
    protected PointF _mid = new PointF();
    protected float _oldDist = 1f;
    
    protected int _mode = NONE;

    protected List<MapLayer> _layerList = new ArrayList<MapLayer>();

    protected Matrix _matrix = new Matrix();
    protected Matrix _savedMatrix = new Matrix();
    /**
     * Must be recomputed whenever _matrix changes, because the drawn extent and toMapPoint read
     * only this matrix.
     */
    protected Matrix _invertMatrix = new Matrix();

    protected Envelop _extent = new Envelop();

    protected float[] _points = new float[4];

    protected boolean _lockMap = false;

    private float _width;
    private float _height;

    public MapView(Context context) {
        super(context);

        this.setFocusable(true);
        this.setClickable(true);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setFocusable(true);
        this.setClickable(true);
    }

    public MapView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);

        this.setFocusable(true);
        this.setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        _width = w;
        _height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _updateExtent();
        
        // Restoring to the count taken before save undoes the matrix concat and anything a layer
        // left saved, so the next frame starts untransformed.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        
        canvas.concat(_matrix);

        for(MapLayer layer: _layerList) {
            layer.draw(canvas, _extent);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Layers see every event, even when the map is locked, and their return values are
        // ignored.
        for (MapLayer layer: _layerList) {
            layer.onTouch(event);
        }

        if (_lockMap) return true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _savedMatrix.set(_matrix);
                _start.set(event.getX(), event.getY());
                _mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                _oldDist = _spacing(event);
                // Pinches with the fingers closer than 10 pixels are ignored, which keeps the
                // later scale ratio from dividing by a near-zero distance.
                if (_oldDist > 10f) {
                    _savedMatrix.set(_matrix);
                    _midPoint(_mid, event);
                    _mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the gesture, so the remaining finger does not pan; a new
                // drag starts only with the next ACTION_DOWN.
                _mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (_mode == DRAG) {
                    // Starting from the saved matrix each time makes the offset relative to the
                    // touch-down point, instead of adding up across moves.
                    _matrix.set(_savedMatrix);
                    _matrix.postTranslate(event.getX() - _start.x, event.getY() - _start.y);
                    _matrix.invert(_invertMatrix);
                } else if (_mode == ZOOM) {
                    float newDist = _spacing(event);
                    if (newDist > 10f) {
                        _matrix.set(_savedMatrix);
                        // For example, fingers 100 px apart at pointer-down and 150 px apart now
                        // give a scale of 1.5 about the midpoint. The scale is applied to the
                        // saved matrix, so it does not compound from move to move.
                        float scale = newDist / _oldDist;
                        _matrix.postScale(scale, scale, _mid.x, _mid.y);
                        _matrix.invert(_invertMatrix);
                    }
                }
                invalidate();
                break;
        }
        
        return true;
    }

    public void onLocationResp(JCSessionResult.JCSessionResultLocation loc) {
        for(MapLayer layer: _layerList) {
            layer.onLocationResp(loc);
        }
    }

    public void onTargetResp(JCSessionResult.JCSessionResultTarget targetResult) {
        for(MapLayer layer: _layerList) {
            layer.onTargetResp(targetResult);
        }
    }

    public void onProfileChange(JCSessionResult.JCSessionResultProfile profile) {
        for(MapLayer layer: _layerList) {
            layer.setProfile(profile);
        }
    }

    public void toggleLockmap() {
        _lockMap = !_lockMap;
    }

    public void addLayer(MapLayer layer) {
        _layerList.add(layer);
    }

    public void clear() {
        _layerList.clear();
        _matrix = new Matrix();
        _savedMatrix = new Matrix();
        _invertMatrix = new Matrix();
    }

    public void removeLayer(MapLayer layer) {
        _layerList.remove(layer);
    }

    /**
     * Converts a screen pixel to map coordinates through the inverse matrix. This stays correct
     * only because every matrix change also refreshes that inverse.
     */
    public Point toMapPoint(float x, float y) {
        float[] point = {x, y};
        _invertMatrix.mapPoints(point);
        return new Point(point[0], point[1]);
    }

    public Point toScreenPoint(float x, float y) {
        float[] point = {x, y};
        _matrix.mapPoints(point);
        return new Point(point[0], point[1]);
    }

    /**
     * 지도이미지 너비를 기준으로 스크린중심에 배치함
     * @param mapWidth
     * @param mapHeight
     */
    public void centerFitWidth(int mapWidth, int mapHeight) {
        _matrix = new Matrix();
        _savedMatrix = new Matrix();
        _invertMatrix = new Matrix();

        // For example, a 1080x1920 view and a 2160x1000 map give a scale of 0.5 and y = (1920 -
        // 1000*0.5)/2 = 710. The map then spans the full width and sits centered vertically.
        float scale = _width / mapWidth;
        float x = 0;
        float y = (_height - mapHeight * scale) / 2.0f;
        _matrix.postScale(scale, scale, 0.0f, 0.0f);
        _matrix.postTranslate(x, y);

        _matrix.invert(_invertMatrix);

        postInvalidate();
    }

    public void lockMap(boolean lock) {
        this._lockMap = lock;
    }

    private float _spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1. ZOOM mode is entered only from ACTION_POINTER_DOWN, when a
        // second pointer is present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void _updateExtent() {
        _points[0] = 0;
        _points[1] = 0;
        _points[2] = this.getWidth();
        _points[3] = this.getHeight();

        // Maps the view's top-left and bottom-right corners into map space. frame then receives
        // them as the visible extent that is passed to each layer.
        _invertMatrix.mapPoints(_points);

        _extent.frame(_points[0], _points[1], _points[2], _points[3]);
    }

    private void _midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
