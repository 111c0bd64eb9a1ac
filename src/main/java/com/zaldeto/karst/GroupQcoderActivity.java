/*
 * Shows a group's QR code as an image loaded from the server. onCreate reads the groupId extra,
 * sets the title, wires both back controls, then calls initDate. initDate builds the URL
 * Global.GROUP/<groupId>/cashQr and appends the stored token as a bearer query parameter instead
 * of a header. The same default image is shown while loading, on error and when the result is
 * empty.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.image.AbImageLoader;
import com.zaldeto.karst.util.Global;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupQcoderActivity extends AbActivity implements android.view.View.OnClickListener{
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	@ViewInject(R.id.tvCreate)
	private ImageView tvCreate;
	
	/**
	 * Created in initDate, not at construction, because it needs the context set in onCreate.
	 */
	private AbImageLoader mAbImageLoader = null;
	
	Context context;
	String groupId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_qcoder);
		ViewUtils.inject(this);
		Bundle bundle=getIntent().getExtras();
		// A missing extras bundle would fail here, since getExtras() is dereferenced directly.
		groupId= bundle.getString("groupId");
		context=this;
		
		tvhead.setText("二维码");
		back.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		initDate();
		
	}
	public void initDate(){
	SharedPreferences	settings=this.getSharedPreferences("user", Context.MODE_PRIVATE);
		String token=settings.getString("token",null);
		mAbImageLoader = AbImageLoader.newInstance(context);
		mAbImageLoader.setLoadingImage(R.drawable.default_head);
		mAbImageLoader.setErrorImage(R.drawable.default_head);
		mAbImageLoader.setEmptyImage(R.drawable.default_head);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		// The token from the "user" preferences is sent only inside this URL.
		mAbImageLoader.display(tvCreate,Global.GROUP+"/"+groupId+"/cashQr?bearer="+token);

		
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is not checked, because only the two back controls have this listener.
		finish();
		overridePendingTransition(0, R.anim.push_right_out);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    overridePendingTransition(0,R.anim.push_right_out);

		}
		return super.onKeyDown(keyCode, event);
	}
}
