/*
 * Shows the user's profile and is the hub for editing it. onCreate binds the views and shows or
 * hides the modify section depending on the application's platform string. It then fills the views
 * from the PersonProfileBean passed under the "person" extra. Each editable row opens a child
 * screen with startActivityForResult under one request code. When a child returns result code 1
 * with a new "person" bean, onActivityResult replaces the stored bean and redraws. Password change
 * and sign-out leave this screen instead; sign-out clears the token both in memory and in
 * preferences.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.widget.SelectableRoundedImageView;

public class PersonInfoActivity extends Activity {
	private ImageView back;
	private RelativeLayout back_layout;
	private TextView spinner_nav;

	private SelectableRoundedImageView person_head_icon;
	private TextView person_head_acount;

	private RelativeLayout person_nick_layout;
	private TextView person_nick_text;
	private RelativeLayout person_sex_layout;
	private TextView person_sex_text;
	private RelativeLayout person_age_layout;
	private TextView person_age_text;
	private RelativeLayout person_address_layout;
	private TextView person_address_text;
	private TextView person_phone_text;
	private RelativeLayout person_changePwd_layout;
	private RelativeLayout person_head_layout;

	private Button exit_sign;

	/**
	 * Current profile: set from the launching intent and replaced on each accepted child result.
	 * The click handler dereferences it to pre-fill the nickname, age and password screens, so it
	 * must be non-null before those rows are tapped.
	 */
	private PersonProfileBean personProfileBean;
	private JCApplication jcApplication;
	private ImageLoader imageLoader;
	/**
	 * Every child screen shares this request code, so onActivityResult cannot tell which child
	 * returned. It relies only on the result code and the "person" extra.
	 */
	private static final int requestCodeInfo = 0;
	/**
	 * Sign-out writes null under the "token" key in the preference file named "user".
	 */
	private static final String PREFERENCE_KEY_TOKEN = "token";
	private static final String PREFERENCE_KEY_USER = "user";
	private LinearLayout person_modify_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		jcApplication = (JCApplication) getApplication();
		imageLoader = new ImageLoader(PersonInfoActivity.this);
		initControl();

		// equals is called on the platform value, so getPlatform must return non-null. Values
		// other than the two checked leave the modify section at its layout default visibility.
		String flag = jcApplication.getPlatform();
		if (flag.equals("velverio")) {
			person_modify_layout.setVisibility(View.VISIBLE);
		} else if (flag.equals("wechat")) {
			person_modify_layout.setVisibility(View.GONE);
		}

		// Null when the extra is absent; updateInfo then leaves every view as laid out.
		personProfileBean = (PersonProfileBean) getIntent().getSerializableExtra("person");
		updateInfo(personProfileBean);
	}

	/**
	 * Binds the views and hooks every clickable row to the single clickListener, which dispatches
	 * by view id. The phone text has no listener and only displays. The modify layout is only
	 * shown or hidden.
	 */
	private void initControl() {
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(ImageView.VISIBLE);
		back.setOnClickListener(clickListener);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(clickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText(R.string.person_info);

		person_head_layout = (RelativeLayout) findViewById(R.id.person_head_layout);
		person_head_layout.setOnClickListener(clickListener);
		person_head_icon = (SelectableRoundedImageView) findViewById(R.id.person_head_icon);
		person_head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		person_head_icon.setOval(true);
		person_head_acount = (TextView) findViewById(R.id.person_head_acount);

		person_nick_layout = (RelativeLayout) findViewById(R.id.person_nick_layout);
		person_nick_layout.setOnClickListener(clickListener);
		person_nick_text = (TextView) findViewById(R.id.person_nick_text);

		person_sex_layout = (RelativeLayout) findViewById(R.id.person_sex_layout);
		person_sex_layout.setOnClickListener(clickListener);
		person_sex_text = (TextView) findViewById(R.id.person_sex_text);

		person_age_layout = (RelativeLayout) findViewById(R.id.person_age_layout);
		person_age_layout.setOnClickListener(clickListener);
		person_age_text = (TextView) findViewById(R.id.person_age_text);

		person_address_layout = (RelativeLayout) findViewById(R.id.person_address_layout);
		person_address_layout.setOnClickListener(clickListener);
		person_address_text = (TextView) findViewById(R.id.person_address_text);

		person_phone_text = (TextView) findViewById(R.id.person_phone_text);

		person_changePwd_layout = (RelativeLayout) findViewById(R.id.person_changePwd_layout);
		person_changePwd_layout.setOnClickListener(clickListener);

		exit_sign = (Button) findViewById(R.id.exit_sign);
		exit_sign.setOnClickListener(clickListener);

		person_modify_layout = (LinearLayout) findViewById(R.id.person_modify_layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 counts as a change. A child that finishes with RESULT_CANCELED (0)
		// leaves the current bean and views untouched.
		if (requestCode == requestCodeInfo && resultCode == 1) {
			personProfileBean = (PersonProfileBean) data.getSerializableExtra("person");
			updateInfo(personProfileBean);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one Intent per click; only the branches that open another screen use it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// The arrow icon and its surrounding layout both close the screen with a slide-out to
			// the right.
			case R.id.btn_ctg:
			case R.id.back_layout:
				PersonInfoActivity.this.finish();
				PersonInfoActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			// The head and sex rows open their editors without passing current values and without
			// the slide-in animation.
			case R.id.person_head_layout:
				intent.setClass(PersonInfoActivity.this, ModifyHeadActivity.class);
				PersonInfoActivity.this.startActivityForResult(intent,requestCodeInfo);
				break;
			case R.id.person_nick_layout:
				intent.setClass(PersonInfoActivity.this, PersonNicknameActivity.class);
				intent.putExtra("nickName", personProfileBean.getNickname());
				PersonInfoActivity.this.startActivityForResult(intent,requestCodeInfo);
				PersonInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_sex_layout:
				intent.setClass(PersonInfoActivity.this, PersonSexActivity.class);
				PersonInfoActivity.this.startActivityForResult(intent,requestCodeInfo);
				break;
			case R.id.person_age_layout:
				intent.setClass(PersonInfoActivity.this, PersonAgeActivity.class);
				intent.putExtra("age", personProfileBean.getAge());
				PersonInfoActivity.this.startActivityForResult(intent,requestCodeInfo);
				PersonInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_address_layout:
				intent.setClass(PersonInfoActivity.this, PersonCityActivity.class);
				PersonInfoActivity.this.startActivityForResult(intent,requestCodeInfo);
				PersonInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// Started without a result while this screen finishes, so after a password change the
			// user returns to whatever lay below this screen, not here.
			case R.id.person_changePwd_layout:
				intent.setClass(PersonInfoActivity.this, ModifyPwdActivity.class);
				intent.putExtra("phone", personProfileBean.getPhone());
				PersonInfoActivity.this.startActivity(intent);
				PersonInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				PersonInfoActivity.this.finish();
				break;
			// Sign-out clears the in-memory token first. It then persists a null token and wipes
			// the whole JCNETWORKTREASURE preference file. commit writes synchronously, so both
			// files are saved before the screen finishes.
			case R.id.exit_sign:
				jcApplication.setToken(null);
				SharedPreferences sp = PersonInfoActivity.this.getSharedPreferences(
						PREFERENCE_KEY_USER, MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(PREFERENCE_KEY_TOKEN, null);
				editor.commit();
				
				SharedPreferences treasurePreferences = PersonInfoActivity.this.getSharedPreferences("JCNETWORKTREASURE", MODE_PRIVATE);
				SharedPreferences.Editor treasureEditor = treasurePreferences.edit();
				treasureEditor.clear();
				treasureEditor.commit();
				
				PersonInfoActivity.this.finish();
				PersonInfoActivity.this.overridePendingTransition(0, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	private void updateInfo(PersonProfileBean personProfileBean) {
		if (personProfileBean != null) {
			// Appends the bearer token and the current time in milliseconds as query parameters,
			// e.g. avatar + "?bearer=T&time=12345". The changing time value makes each call's URL
			// distinct.
			String url = personProfileBean.getAvatar() + "?" + "bearer="+ jcApplication.getToken() + "&" + "time="+ System.currentTimeMillis();
			imageLoader.DisplayImage(url, person_head_icon, R.drawable.person_head_man);
			person_head_acount.setText(personProfileBean.getPhone());
			person_nick_text.setText(personProfileBean.getNickname());
			// Any gender other than exactly "male", including a different letter case, shows the
			// female label. getGender must be non-null, since equals is called on it.
			if (personProfileBean.getGender().equals("male")) {
				person_sex_text.setText("男");
			} else {
				person_sex_text.setText("女");
			}
			person_age_text.setText(personProfileBean.getAge());
			person_address_text.setText(personProfileBean.getHometown());
			person_phone_text.setText(personProfileBean.getPhone());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PersonInfoActivity.this.finish();
			PersonInfoActivity.this.overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
