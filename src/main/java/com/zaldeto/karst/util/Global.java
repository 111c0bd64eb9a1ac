package com.zaldeto.karst.util;

import com.zaldeto.karst.application.UrlConfig;
import com.zaldeto.karst.bean.Constants;

/**
 * 群与聊天的服务地址
 */
public class Global {
	/** 群接口 */
	public static final String GROUP = UrlConfig.groups;
	/** 聊天服务器 (socket.io) */
	public static final String HOST = Constants.CHAT_SERVER_URL;
}
