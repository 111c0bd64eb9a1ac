/*
 * Keeps the walked path in one flat JSON array that is both the in-memory copy and the saved text.
 * Each point takes two slots, so segment indices are even. The constructor loads the path and, if
 * enabled, redraws all of it. updateLocation then appends a point, saves, and draws only the
 * newest segment. Both draw through _drawSegment, which reads the four slots from index-2 to
 * index+1.
 */
package com.zaldeto.karst.data;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.IMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 行走轨迹：位置依次保存在 AppPreference 的 tracedata（JSON 数组 lat,lng,lat,lng...）；
 * 显示轨迹打开时（isshowtrace）通过 IMap 把轨迹逐段画在地图上
 */
public class TraceData {

    private static final int TRACE_WIDTH = 8;
    private static final int TRACE_COLOR = 0xFF1E88E5;

    private final Context _context;
    private final IMap _iMap;
    private final JSONArray _trace;

    public TraceData(Context context, IMap iMap) {
        _context = context;
        _iMap = iMap;
        _trace = _load(AppPreference.getTraceData(context));
        if (AppPreference.isShowTrace(_context)) {
            // Starts at 2 because a segment needs the previous point. With 6 values (3 points), it
            // draws at i=2 and i=4.
            for (int i = 2; i < _trace.length(); i += 2) {
                _drawSegment(i);
            }
        }
    }

    /**
     * 位置与上一个点相同时不记录
     */
    public void updateLocation(LatLng loc) {
        int n = _trace.length();
        // Exact double comparison, so only an identical fix is skipped and any tiny change is
        // recorded.
        if (n >= 2 && _trace.optDouble(n - 2) == loc.latitude && _trace.optDouble(n - 1) == loc.longitude) {
            return;
        }
        try {
            // org.json rejects non-finite numbers with JSONException; the point is then neither
            // saved nor drawn.
            _trace.put(loc.latitude).put(loc.longitude);
        } catch (JSONException e) {
            return;
        }
        // The whole array is rewritten on every new point, so the stored text grows with the path.
        AppPreference.setTraceData(_context, _trace.toString());
        // n is the old length, which is also the index of the new latitude. Going from 4 to 6
        // values draws point 1 to point 2. A first point (n was 0) has no segment.
        if (n >= 2 && AppPreference.isShowTrace(_context)) {
            _drawSegment(n);
        }
    }

    /**
     * 从第 index/2-1 个点到第 index/2 个点的一段
     */
    private void _drawSegment(int index) {
        // index must be even and at least 2, and index+1 must lie inside the array.
        double[] segment = new double[] { _trace.optDouble(index - 2), _trace.optDouble(index - 1),
                _trace.optDouble(index), _trace.optDouble(index + 1) };
        _iMap.mapAddPolygon(segment, TRACE_WIDTH, TRACE_COLOR, 0);
    }

    /**
     * Missing or unparsable saved text gives an empty path instead of failing.
     */
    private static JSONArray _load(String data) {
        if (data != null) {
            try {
                return new JSONArray(data);
            } catch (JSONException e) {
            }
        }
        return new JSONArray();
    }
}
