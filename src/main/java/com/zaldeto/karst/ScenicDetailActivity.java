/*
 * Shows one scenic spot handed over through the static setScenicDetail: its name, description,
 * distance and image. It also offers buttons to show the spot on the map or to start a route to
 * it. The route start comes from a location broadcast that the activity listens to only while in
 * the foreground, with fixed default coordinates until the first broadcast arrives. The spot must
 * be set before the screen is created, and it is cleared when the screen finishes.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;
import com.zaldeto.karst.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点详情页面
 */
public class ScenicDetailActivity extends Activity implements View.OnClickListener{

    private RelativeLayout back_layout;
    private ImageView btn_ctg;
    private ImageLoader imageLoader;
    /**
     * Static so setScenicDetail can hand over the POI before launch; it must be set first or
     * _initWork throws, and onDestroy clears it once the screen finishes.
     */
    private static PoiWrap _pw = null;
    private BroadcastReceiver _receiver;
    private IntentFilter _intentFilterLocation;

    /**
     * Fallback start point for the route. LocationReceiver overwrites both values on each location
     * broadcast.
     */
    private double latitude = 19.935703, longitude = 110.209742;

    /**
     * Only pw is kept; cur_pos and sde are accepted but not used.
     */
    public static void setScenicDetail(int cur_pos, PoiWrap pw, ScenicData sde){
        _pw = pw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_detail);

        imageLoader = new ImageLoader(ScenicDetailActivity.this);

        //注册接收地理位置广播
        _receiver = new LocationReceiver();
        // The receiver is created here but registered only from onResume to onPause. Broadcasts
        // sent while the screen is paused are missed, and the last received coordinates stay in
        // use.
        _intentFilterLocation = new IntentFilter("com.velverio.jcsr.updatelocation");

        _initWork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every registration here is undone in onPause, which keeps the two calls balanced;
        // unregistering a receiver that is not registered throws.
        registerReceiver(_receiver, _intentFilterLocation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(_receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference when the screen finishes releases the POI; a new launch
        // needs setScenicDetail again, while a recreated screen keeps it.
        if (isFinishing()) {
            _pw = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.scenic_detail_naviga_layout://导航
                // The spot is shown on the map, as the navigation screen shows its list.
                List<PoiWrap> pws = new ArrayList<PoiWrap>();
                pws.add(_pw);
                MapActivity.startWithPOI(this, pws, _pw.name);
                break;
            case R.id.scenic_detail_ar_layout://AR
                // Opens the route from the current start coordinates to the spot's position.
                _openARRoute(_pw);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(KeyEvent.KEYCODE_BACK == keyCode){
            finish();
            overridePendingTransition(0,R.anim.push_right_out);
        }else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void _initWork(){
        TextView lableName = (TextView) findViewById(R.id.lable_name);
        TextView lableDes = (TextView) findViewById(R.id.lable_description);
        lableName.setText(_pw.name);
        lableDes.setText(_pw.description);
        back_layout = (RelativeLayout)findViewById(R.id.back_layout);
        btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
        back_layout.setOnClickListener(backClickListener);
        btn_ctg.setOnClickListener(backClickListener);
        TextView spiner = (TextView)findViewById(R.id.spinner_nav);
        spiner.setText(R.string.main_meun_spot_string);

        TextView lable_distance = (TextView) findViewById(R.id.lable_distance);
        // Distances above 1000 are shown in 千米 with one decimal, others in 米. For example, 2345
        // shows "2.3千米" and exactly 1000 shows "1000.0米".
        double dist = _pw.distance;
        if(dist > 1000)
            lable_distance.setText(String.format("%.01f千米", dist/1000));
        else
            lable_distance.setText(String.format("%.01f米", dist));

        findViewById(R.id.scenic_detail_naviga_layout).setOnClickListener(this);
        findViewById(R.id.scenic_detail_ar_layout).setOnClickListener(this);

        ImageView detail = (ImageView) findViewById(R.id.img_detail);
        imageLoader.DisplayImage(_pw.img, detail, R.drawable.loadding_pic);
    }

    private void _openARRoute(PoiWrap pw){
        Intent intent = new Intent();
        // The start is the latest broadcast position, or the defaults from the field declarations
        // if none has arrived. The end is the spot's own lat and lng.
        intent.putExtra("StartLat", latitude);
        intent.putExtra("StartLng", longitude);

        intent.putExtra("EndLat", pw.lat);
        intent.putExtra("EndLng", pw.lng);

        intent.setClass(this, MapGPSNaviActivity.class);
        startActivity(intent);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(0,R.anim.push_right_out);
        }
    };

    class LocationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter already limits it. A broadcast
            // missing either extra sets that coordinate to 0.
            if("com.velverio.jcsr.updatelocation".equals(action)){
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
            }
        }
    }
}
