/*
 * Builds an AR marker for one POI from a layout, showing the POI name and a formatted distance.
 * Clicks on the name or on the marker background are passed to the data source together with the
 * marker itself. The red and blue background drawables are loaded once into static fields that
 * every marker shares. setRedBackground and setBlueBackground switch between them, and
 * updateDistance rewrites the distance label. _background and _lableDist are assigned only in
 * _initWork, so those three methods depend on _initWork having run first.
 */
package com.zaldeto.karst.marker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;
import com.velverio.map.ar.ui.LayoutMarker;

/**
 * POI 标注信息
 */
public class JCPOIMarker extends LayoutMarker implements View.OnClickListener {

    //POI 数据
    private PoiWrap        _poiWrap    ;
    /**
     * Receives onClick(this) for every click, so it can use getPoiWrap to find out which POI was
     * tapped.
     */
    private JCAliPOIDataSource _dataSource ;

    //控件
    private View          _background   ;

    /**
     * Static and loaded by the first marker that initialises, so later markers reuse drawables
     * obtained through that first marker's context.
     */
    private static Drawable _dbRed  = null ;
    private static Drawable _dbBlue = null ;

    //显示距离的控件
    private TextView      _lableDist    ;

    /**
     * 构造函数
     *
     * @param poi   POI 相关信息
     * @param dataSource 点击事件的处理者
     * @param color 显示的文字颜色
     * @param context 上下文
     */
    public JCPOIMarker(PoiWrap poi, JCAliPOIDataSource dataSource, int color, Context context ) {
        // Position, adjusted height and distance all come from the PoiWrap, and the POI name
        // becomes the marker name that _initWork displays.
        super(poi.name, poi.lat, poi.lng, poi.adjHeight, 0.0, poi.distance, color, context, R.layout.marker_poi) ;

        _poiWrap   = poi ;
        _dataSource = dataSource ;
    }

    @Override
    protected void _initWork() {

        // Both drawables are loaded in the same branch, so checking _dbRed alone is enough.
        if ( _dbRed == null ) {

            _dbRed  = _context.getResources().getDrawable(R.drawable.img_poi_marker_red ) ;
            _dbBlue = _context.getResources().getDrawable(R.drawable.img_poi_marker_blue) ;
        }


        ViewGroup group = getLayout() ;

        TextView lableView = (TextView) group.findViewById(R.id.lable_name) ;

        lableView.setText(getName()) ;

        lableView.setOnClickListener(this) ;

        _background = group.findViewById(R.id.field_marker) ;
        _background.setOnClickListener(this) ;
        // Every marker starts red until a caller switches it to blue.
        _background.setBackground(_dbRed) ;

        _lableDist = (TextView) group.findViewById(R.id.lable_dist);

        _lableDist.setText(_makeDistanceStr(_distance)) ;
    }

    @Override
    public void onClick(View v) {
        _dataSource.onClick(this);
    }

    /**
     * 获取 POI 信息
     *
     * @return POI 信息
     */
    public PoiWrap getPoiWrap() {
        return _poiWrap ;
    }

    /**
     * 设置红色的背景
     *
     */
    public void setRedBackground() {
        _background.setBackground(_dbRed) ;
    }

    /**
     * 设置蓝色的背景
     *
     */
    public void setBlueBackground() {
        _background.setBackground(_dbBlue);
    }

    /**
     * 刷新距离
     *
     * @param dist 距离
     */
    public void updateDistance(double dist) {
        // The field is stored as well as the label, so anything that reads _distance later agrees
        // with what is shown.
        _distance = dist ;
        _lableDist.setText(_makeDistanceStr(_distance)) ;
    }

    /**
     * 将距离生成为字符串
     *
     * @param dist 距离
     * @return 字符串
     */
    private String _makeDistanceStr(double dist) {

        // Formats with one decimal place: 1500 gives "1.5千米", while exactly 1000 is not greater
        // than 1000 and gives "1000.0米".
        if (dist>1000) {
            return String.format("%.01f千米", dist/1000) ;
        }
        else {
            return String.format("%.01f米", dist) ;
        }
    }
}
