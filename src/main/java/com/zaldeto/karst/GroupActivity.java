/*
 * Hub screen that launches the group-create or group-join screen for a result and closes itself
 * once either one reports success. GroupCreateActivity sets result 1 and GroupAddActivity sets
 * result 2 on success, and onActivityResult turns either into a result of 0 for its own caller
 * before finishing. The back image, the back layout and the hardware back key all finish with the
 * same slide-out animation.
 */
package com.zaldeto.karst;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupActivity extends AbActivity implements OnClickListener{

	
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	
	@ViewInject(R.id.tvCreate)
	private TextView tvCreate;
	
	@ViewInject(R.id.tvAdd)
	private TextView tvAdd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group);
		// Must run after setContentView so the annotated fields resolve; the listener calls below
		// need them non-null.
		ViewUtils.inject(this);
		tvhead.setText("群");
		
		back.setOnClickListener(this);
		tvCreate.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_ctg:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
			
		case R.id.back_layout:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
			
		case R.id.tvCreate :
			Intent intent = new Intent(this,GroupCreateActivity.class);
			// Request codes 1 and 2 are passed, but onActivityResult branches on resultCode only,
			// so the two screens are told apart by what they set.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.tvAdd :
			Intent intent_add = new Intent(this,GroupAddActivity.class);
			startActivityForResult(intent_add, 2);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Intent intent = new Intent();
		// Any other result code, including 0 from a child that finished without calling setResult,
		// leaves this screen open.
		switch (resultCode) {
		case 1:
			setResult(0, intent);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case 2:
			setResult(0, intent);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
