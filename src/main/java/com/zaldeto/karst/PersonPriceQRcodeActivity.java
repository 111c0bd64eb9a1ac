package com.zaldeto.karst;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.adapter.MyOnlineGridViewAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.util.ImageLoaderOriginal;

/**
* 个人中心 -- 奖品二维码界面
*/
public class PersonPriceQRcodeActivity extends Activity {
	
	private RelativeLayout back_layout;
	private ImageView btn_ctg;
	private TextView spinner_nav;
	private ImageView code;
	private TextView prize_name,prize_id,prize_time,prize_desc;
	private MyPrizeBean bean;
	private ImageLoaderOriginal imageLoader;
	private JCApplication jcApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_price_qrcode);
		
		// The caller must pass a MyPrizeBean under "bean"; initControl dereferences it, so a
		// missing extra ends in a NullPointerException.
		bean = (MyPrizeBean)getIntent().getSerializableExtra("bean");
		// Both fields must be set before initControl, which uses them to load the code image.
		imageLoader = new ImageLoaderOriginal(this);
		jcApplication = (JCApplication)getApplication();
		
		initControl();
	}
	
	private void initControl() {
		
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		spinner_nav = (TextView)findViewById(R.id.spinner_nav);
		spinner_nav.setText("奖品详情");
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		
		code = (ImageView)findViewById(R.id.tvCreate);
		// The session token is appended as a "bearer" query parameter only for an icon on the app's
		// own server, so the image request carries the login there alone; a null token yields the
		// literal text "null".
		imageLoader.DisplayImage(MyOnlineGridViewAdapter.withBearer(bean.getIcon(), jcApplication.getToken()), code,R.drawable.image_empty);
		
		prize_name = (TextView)findViewById(R.id.prize_name);
		prize_id = (TextView)findViewById(R.id.prize_id);
		prize_time = (TextView)findViewById(R.id.prize_time);
		prize_desc = (TextView)findViewById(R.id.prize_desc);
		
		prize_name.setText(bean.getName());
		prize_id.setText(bean.get_id());
		// The suffix means "valid before", so getValidTo() should be a date the sentence reads
		// naturally with.
		prize_time.setText(bean.getValidTo()+"前有效");
		prize_desc.setText(bean.getDescription());
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The exit animation must follow finish() so the slide-out is used instead of the default
		// transition.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * 返回按钮监听器
     */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finish();
        	overridePendingTransition(0,R.anim.push_right_out);
        }
    };
}
