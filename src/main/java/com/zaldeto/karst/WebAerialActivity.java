/*
 * Shows a web page under a fixed title, hiding the awarding layout. The WebView loads one url with
 * JavaScript and DOM storage on, zoom allowed and caching off, so each visit fetches the page
 * again. Back taps and the back key finish the activity with a slide-out animation and then
 * destroy the WebView.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *  鸟瞰网页
 */
public class WebAerialActivity extends Activity {
	private WebView webview;
	private RelativeLayout back_layout;
	private ImageView btn_ctg;
	private RelativeLayout awarding_layout;
	private TextView spinner_nav; // 标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_aerial);
		initView();
	}
	
	/**
	 * 成员变量初始化
	 */
	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText("鸟瞰天涯");
		awarding_layout = (RelativeLayout) findViewById(R.id.awarding_layout);
		awarding_layout.setVisibility(View.GONE);
		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不用缓存
		webview.getSettings().setSupportZoom(true);// 允许缩放
		// Gives the page's scripts localStorage and sessionStorage.
		webview.getSettings().setDomStorageEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://panorama.example/vrpano/vrpano8/");
	}
	
	/**
	 * Shared by back_layout and btn_ctg; the WebView is destroyed right after finish, so nothing
	 * may touch it once this has run.
	 */
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			webview.destroy();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			webview.destroy();
		}
		return super.onKeyDown(keyCode, event);
	}
}
