/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.velverio.map.utils;

import android.util.Log;

/**
 * 地图库统一日志输出
 */
public class LogManager {

	private static final String TAG = "amLog";

	public static void amLog(String msg) {
		// A null message is logged as "null".
		Log.d(TAG, String.valueOf(msg));
	}
}
