/*
 * Shows the detail of one push notification. The DataEntity passed as the "entity" extra supplies
 * a point of interest, and its name, description and first image fill the page. The header back
 * area, its icon and the back key all close the screen with the same slide-out animation.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.bean.PushEntity;
import com.zaldeto.karst.util.ImageLoader;

/**
 * 推送详情页面
 */
public class PushActivity extends Activity{
    private ImageLoader imageLoader;                  //图片加载
    private PushEntity.DataEntity dataEntity;                   //数据
    private RelativeLayout back_layout;
    private ImageView btn_ctg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        dataEntity = (PushEntity.DataEntity) getIntent().getSerializableExtra("entity");
        imageLoader = new ImageLoader(PushActivity.this);
        initView();
    }

    /**
     * 初始数据
     */
    private void initView(){
        TextView lableName = (TextView) findViewById(R.id.lable_name);
        TextView lableDes = (TextView) findViewById(R.id.lable_description);
        back_layout = (RelativeLayout)findViewById(R.id.back_layout);
        btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
        back_layout.setOnClickListener(backClickListener);
        btn_ctg.setOnClickListener(backClickListener);
        TextView spiner = (TextView)findViewById(R.id.spinner_nav);
        spiner.setText("推送详情");
        ImageView detail = (ImageView) findViewById(R.id.img_detail);
        // With no POI, the labels and image keep whatever the layout defines.
        PushEntity.DataEntity.PoiEntity poiEntity = dataEntity.getPoi();    //获取细节中的数据
        if(poiEntity != null){
            lableName.setText(poiEntity.getName());
            lableDes.setText(poiEntity.getInfo());
            // Only the first image is shown; without images the page keeps its layout default.
            if(poiEntity.getImages() != null && !poiEntity.getImages().isEmpty()){
                imageLoader.DisplayImage(poiEntity.getImages().get(0), detail, R.drawable.loadding_pic);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and reported as not consumed (false) instead of being
        // passed to super, so the default back handling does not also run. Other keys go to super
        // as usual.
        boolean result = false;
        if(KeyEvent.KEYCODE_BACK == keyCode){
            finish();
            overridePendingTransition(0,R.anim.push_right_out);
        }else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    /**
     * Shared by the header back area and its icon. The slide-out is set right after finish() so it
     * replaces the default transition.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(0,R.anim.push_right_out);
        }
    };
}
