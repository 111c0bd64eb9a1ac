/*
 * Shows the signed-in user's profile summary and routes taps on its rows to other screens. A row
 * that needs a token sends the user to LoginActivity when none is held. GetProfileAsyncTask
 * fetches the profile off the UI thread and stores it in personProfileBean, then onPostExecute
 * signals the handler, which fills the views on the UI thread. onResume and onActivityResult both
 * start that fetch when the application holds a token, and onResume otherwise resets the views to
 * the logged-out state. The same bean is handed on to PersonInfoActivity.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.widget.SelectableRoundedImageView;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterActivity extends Activity {

	private TextView title;
	private RelativeLayout person_editer_layout, person_info_layout;// 修改/点击进入个人资料
	private SelectableRoundedImageView person_head_icon;// 头像
	private ImageView person_head_sex;// 男女符号
	private TextView person_means_name, person_means_city;//名字、城市
	private RelativeLayout person_prize_layout, person_set_layout, person_clip_layout, person_about_layout; //奖品、信箱、意见反馈、关于我们
	/**
	 * Request code used for every LoginActivity launch; onActivityResult compares against it to
	 * reload the profile after login.
	 */
	private int requestCodeFrm = 0;
	
	private JCApplication jcApplication;
	
	/**
	 * Profile that is shown and forwarded to PersonInfoActivity; it stays null until the intent's
	 * bean arrives in onCreate or a fetch assigns it, and GetProfileAsyncTask overwrites it from
	 * its worker thread.
	 */
	private PersonProfileBean personProfileBean;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		jcApplication = (JCApplication) getApplication();
		imageLoader = new ImageLoader(this);
		initControl();
		// With type "perfect" the screen takes the caller's bean and at once opens
		// PersonInfoActivity on top of itself, so the user lands on the editing screen while this
		// one stays beneath it.
		if(getIntent().getStringExtra("type").equals("perfect")){
			personProfileBean = (PersonProfileBean) getIntent().getSerializableExtra("bean");
			Intent intent = new Intent();
			intent.putExtra("person", personProfileBean);
			intent.setClass(PersonCenterActivity.this, PersonInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}

	private void initControl() {
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info);
		person_editer_layout = (RelativeLayout) findViewById(R.id.person_editer_layout);//编辑/完善信息
		person_info_layout = (RelativeLayout) findViewById(R.id.person_info_layout);//登录、用户名、头像
		person_head_sex = (ImageView) findViewById(R.id.person_head_sex);//头像下的性别
		person_head_icon = (SelectableRoundedImageView) findViewById(R.id.person_head_icon);//用户头像
		person_head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		person_head_icon.setOval(true);
		person_means_name = (TextView) findViewById(R.id.person_means_name);//名字
		person_means_city = (TextView) findViewById(R.id.person_means_city);//城市
		person_prize_layout = (RelativeLayout) findViewById(R.id.person_prize_layout);//奖品
		person_set_layout = (RelativeLayout) findViewById(R.id.person_set_layout);//信箱
		person_clip_layout = (RelativeLayout) findViewById(R.id.person_clip_layout);//意见反馈
		person_about_layout = (RelativeLayout) findViewById(R.id.person_about_layout);//关于我们
		person_editer_layout.setOnClickListener(clickListener);
		person_info_layout.setOnClickListener(clickListener);
		person_prize_layout.setOnClickListener(clickListener);
		person_set_layout.setOnClickListener(clickListener);
		person_clip_layout.setOnClickListener(clickListener);
		person_about_layout.setOnClickListener(clickListener);
	}

	// 监听点击事件
	private View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The token is read on each click, so a login or a cleared token takes effect on the
			// next tap without rebuilding the listener.
			String token = jcApplication.getToken();
			switch (v.getId()) {
			// Rows that need a token open their screen when one is held and otherwise launch
			// LoginActivity for a result under requestCodeFrm, sliding up instead of left; the
			// mailbox and about rows skip this check.
			case R.id.person_editer_layout://完善/编辑信息
				if(token != null){
					// Passes whatever bean is held at the time of the tap, which is still null if
					// neither the intent nor a fetch has supplied one.
					intent.putExtra("person", personProfileBean);
					intent.setClass(PersonCenterActivity.this, PersonInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					intent.setClass(PersonCenterActivity.this, LoginActivity.class);
					startActivityForResult(intent, requestCodeFrm);
					overridePendingTransition(R.anim.push_up_in,R.anim.push_zreo_out);
				}
				break;
			case R.id.person_info_layout://点击登录
				if(token != null){
					intent.putExtra("person", personProfileBean);
					intent.setClass(PersonCenterActivity.this, PersonInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					intent.setClass(PersonCenterActivity.this, LoginActivity.class);
					startActivityForResult(intent, requestCodeFrm);
					overridePendingTransition(R.anim.push_up_in,R.anim.push_zreo_out);
				}
				break;
			case R.id.person_prize_layout://奖品
				if(token != null){
					intent.setClass(PersonCenterActivity.this, PersonPriceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					intent.setClass(PersonCenterActivity.this, LoginActivity.class);
					startActivityForResult(intent, requestCodeFrm);
					overridePendingTransition(R.anim.push_up_in,R.anim.push_zreo_out);
				}
				break;
			case R.id.person_set_layout://信箱
				intent.setClass(PersonCenterActivity.this, MailboxActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;	
			case R.id.person_clip_layout://意见反馈
				if(token != null){
					intent.setClass(PersonCenterActivity.this, FeedbackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					intent.setClass(PersonCenterActivity.this, LoginActivity.class);
					startActivityForResult(intent, requestCodeFrm);
					overridePendingTransition(R.anim.push_up_in,R.anim.push_zreo_out);
				}
				break;
			case R.id.person_about_layout://关于我们
				intent.setClass(PersonCenterActivity.this, PersonAboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	
	// 处理返回的值
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 is sent only after GetProfileAsyncTask returned true, which it does only for
			// a non-null parsed bean, so personProfileBean is set when this runs.
			case 1:
				person_means_name.setText(personProfileBean.getNickname());
				// Any gender other than exactly "male" shows the female icon.
				if(personProfileBean.getGender().equals("male")){
					person_head_sex.setImageResource(R.drawable.person_hand_icon_man);
				}else{
					person_head_sex.setImageResource(R.drawable.person_hand_icon_woman);
				}
				person_means_city.setText(personProfileBean.getHometown());
				
				// Appends the token as a bearer query parameter and the current millisecond time,
				// so every load builds a distinct URL; the male head image serves as the
				// placeholder.
				String url = personProfileBean.getAvatar()+"?bearer="+jcApplication.getToken()+"&time="+System.currentTimeMillis();
                imageLoader.DisplayImage(url, person_head_icon, R.drawable.person_head_man);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onResume() {	
		// Runs on first show and on every return to this screen, so the summary is fetched again
		// each time a token is present.
		String token = jcApplication.getToken();
		if(token != null){
			new GetProfileAsyncTask().execute();
		}else{
			// Logged-out view: default head image, a tap-to-login prompt in the name field and an
			// empty city.
			person_head_icon.setImageResource(R.drawable.person_head_man);
			person_means_name.setText("点击登录");
			person_means_city.setText("");
		}
		super.onResume();
	}
	
	// 处理listener返回的值
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// The result code is ignored: returning from LoginActivity starts a fetch whenever a token
		// now exists, and does nothing if the login was abandoned.
		if (requestCodeFrm == requestCode) {
			String token = jcApplication.getToken();
			if(token != null){
				new GetProfileAsyncTask().execute();
			}
		}
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing first lets the slide-right exit animation replace the default one before
			// the key is passed on.
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 获取个人資料(AsyncTask)
	class GetProfileAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// Runs on a worker thread; a null response, unparsable JSON or any exception ends
				// in false and leaves the views untouched.
				String inforString = HttpUtils.getByHttpClient(PersonCenterActivity.this, "https://api.scenic.example/app/auth/profile", null, jcApplication.getToken());
				System.out.println("获取个人资料："+inforString);
				if(inforString != null){
					JSONObject objInforString = new JSONObject(inforString);
					int code = objInforString.getInt("status");
					// Status 0 means success with the profile under "data"; the field takes the
					// parse result, and only a non-null result counts as success.
					if (code == 0) {//获取成功
						String object = objInforString.getString("data");
						personProfileBean = PersonProfileBean.parse(object);
						if(personProfileBean != null){
							return true;
						}
					}else{//获取不成功
						String msg = objInforString.getString("msg");
						// When the message contains either of these two login-related phrases the
						// stored token is cleared, so the next onResume shows the logged-out view.
						if(msg.contains("尚未登录") || msg.contains("用户不存在")){
							jcApplication.setToken(null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Handing the update to the handler keeps view changes on the UI thread; a failed
				// fetch sends nothing.
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
	}
}
