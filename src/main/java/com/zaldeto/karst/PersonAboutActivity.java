/*
 * Shows the static about page; the header's back area and the back key both close it with the
 * right-slide exit animation.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们
 */
public class PersonAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_about);
		((TextView) findViewById(R.id.spinner_nav)).setText("关于我们");
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		// The key event still goes to super, so the default back handling runs after finish.
		return super.onKeyDown(keyCode, event);
	}
}
