/*
 * Persists the signed-in account name and token in the default shared preferences and mirrors each
 * value into SolutionConfig. init copies both stored values into SolutionConfig, passing null for
 * any that was never saved, so it should run before code reads them. Each setter writes to
 * preferences first and then updates SolutionConfig, which keeps the two in step.
 */
package com.zaldeto.karst.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velverio.map.solution.SolutionConfig;

/**
 * 帐户相关
 */
public class JCAccount {
	
	private static final String PREFERENCE_KEY_ACCOUNT = "_acount";
	private static final String PREFERENCE_KEY_TOKEN = "_token";

	/**
	 * 初始化帐户
	 * @param context
	 */
	public static void init(Context context){
		SharedPreferences preference = 
				PreferenceManager.getDefaultSharedPreferences(context);
		String account = preference.getString(PREFERENCE_KEY_ACCOUNT, null);
		String token = preference.getString(PREFERENCE_KEY_TOKEN, null);
		SolutionConfig.setAccount(account);
		SolutionConfig.setToken(token);
	}
	/**
	 * 设置帐号
	 * @param context
	 * @param account
	 */
	public static void setAccount(Context context, String account){
		SharedPreferences preference = 
				PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously and blocks the caller until the value is stored.
		preference.edit().putString(PREFERENCE_KEY_ACCOUNT, account).commit();
		SolutionConfig.setAccount(account);
	}
	/**
	 * 设置token
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context, String token){
		SharedPreferences preference = 
				PreferenceManager.getDefaultSharedPreferences(context);
		preference.edit().putString(PREFERENCE_KEY_TOKEN, token).commit();
		SolutionConfig.setToken(token);
	}
}
