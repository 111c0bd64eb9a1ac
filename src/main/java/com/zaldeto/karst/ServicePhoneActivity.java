/*
 * Shows the service-phone screen: tapping the number row or the number text opens the dialer with
 * the service number already filled in and closes this screen, and the close row just finishes it.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ServicePhoneActivity extends Activity{

	private RelativeLayout service_phone_number_layout,service_phone_clone;
	private TextView service_phone_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_phone);
		initControl();
	}
	
	private void initControl(){
		service_phone_number_layout=(RelativeLayout) findViewById(R.id.service_phone_number_layout);
		service_phone_number=(TextView) findViewById(R.id.service_phone_number);
		service_phone_clone=(RelativeLayout) findViewById(R.id.service_phone_clone);
		
		service_phone_number_layout.setOnClickListener(clickListener);
		service_phone_number.setOnClickListener(clickListener);
		service_phone_clone.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.service_phone_number_layout:
			case R.id.service_phone_number:
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intentCall = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + "01234567890"));
				// The dialer is started in a new task, separate from this activity, which finishes
				// right after.
				intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentCall);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.service_phone_clone:
				finish();
				break;
			}
			
		}
	};
}
