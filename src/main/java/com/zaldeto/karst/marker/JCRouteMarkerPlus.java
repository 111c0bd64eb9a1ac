/*
 * Builds a route marker from its own layout, showing the name and the distance as a whole number
 * with no unit. Its click handler does nothing.
 */
package com.zaldeto.karst.marker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.velverio.map.ar.ui.LayoutMarker;

/**
 * 路径标注信息
 */
public class JCRouteMarkerPlus extends LayoutMarker implements View.OnClickListener {

    /**
     * 构造函数
     *
     * @param name 名称
     * @param lat 纬度
     * @param lng 经度
     * @param hei 高度
     * @param dist 距离
     * @param color 颜色
     */
    public JCRouteMarkerPlus(String name, double lat, double lng, double hei, double dist, int color, Context context) {
        super(name, lat, lng, hei, 0.0, dist, color, context, R.layout.marker_route_plus);
    }

    @Override
    protected void _initWork() {

        ViewGroup group = getLayout() ;

        TextView lableView = (TextView) group.findViewById(R.id.lable_name) ;

        lableView.setText(getName()) ;

        TextView dist = (TextView) group.findViewById(R.id.lable_dist);
        // The cast truncates toward zero, so 12.9 is shown as "12". Negative values keep their
        // sign.
        dist.setText(String.format("%d", (int) _distance)) ;
    }

    /**
     * No listener is registered in _initWork, and the handler is empty, so this marker ignores
     * clicks.
     */
    @Override
    public void onClick(View v) {
    }
}
