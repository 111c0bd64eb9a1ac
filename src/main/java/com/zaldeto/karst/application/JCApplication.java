/*
 * Runs at process start to set up JCConfig, JCAccount and JPush. It then holds the login token,
 * the login platform and the latest beacon push in plain fields that activities read through
 * getApplication(). Nothing here saves these fields, so they start as null in each new process
 * until a setter is called.
 */
package com.zaldeto.karst.application;

import android.app.Application;

import com.zaldeto.karst.bean.PushEntity;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用程序：保存登录的token、登录平台和beacon推送数据
 */
public class JCApplication extends Application {

	/**
	 * Null until setToken; screens such as the wish wall pass it with every request.
	 */
	private String token;
	private String platform;
	private PushEntity pushEntity;

	@Override
	public void onCreate() {
		super.onCreate();
		JCConfig.initConfig(this);
		JCAccount.init(this);
		JPushInterface.init(this);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public PushEntity getPushEntity() {
		return pushEntity;
	}

	public void setPushEntity(PushEntity pushEntity) {
		this.pushEntity = pushEntity;
	}
}
