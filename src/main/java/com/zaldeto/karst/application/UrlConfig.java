package com.zaldeto.karst.application;

public class UrlConfig {
	/**
	 * 服务器地址
	 */
	public static final String path = "http://api.app.example/app";
	/**
	 * 微信认证地址
	 */
	public static final String wechat = "http://api.app.example/app/auth/token/wechat";
	/**
	 * 认证地址
	 * */
	public static final String auth = "http://api.app.example/app/auth/token";  
	/**
	 * 游客注册地址
	 */
	public static final String tourists = "http://api.app.example/app/tourists";
	/**
	 * 用户资料地址
	 */
	public static final String profile = "http://api.app.example/app/auth/profile";
	
	
	public static final String shops = "http://api.app.example/app/shops";
	
	public static final String shopsDetails ="http://api.app.example/app/shops/"; //商户信息
	
	public static final String prizes = "http://api.app.example/app/prizes"; //优惠券
	
	public static final String luckdraw ="http://api.app.example/app/roulette_games/raffle";//抽奖
	
	public static final String recovery = "http://api.app.example/app/tourists/password-recovery";//忘记密码
	
	public static final String push = "http://api.app.example/app/beacon-pushes";//获取beacon推送信息
	
	public static final String updatePwd = "http://api.app.example/app/tourists/updatePwd";// 修改密码
	
	public static final String verificationCode = "http://api.app.example/app/tourists/verificationCode";//获取验证码
	
	public static final String verify = "http://api.app.example/app/tourists/verify";// 验证获取验证码是否正确
	
	public static final String updateInfo = "http://api.app.example/app/tourists/update";// 修改资料
	
	public static final String sayhello = "http://api.app.example/app/friends";//打招呼,好友关系保存URL
	
	public static final String versionUrl = "http://api.app.example/app/mobile-apps/isNew";//版本更新

	public static final String pois = "http://api.app.example/app/pois?category=%s&q=%s";//获得指定类型、指定名称的坐标点

	public static final String infrastructures = "http://api.app.example/app/infrastructures?category=%s&q=%s";//获得指定类型、指定名称的基础设施

	public static final String roulette = "http://api.app.example/app/roulette_games";//获得所有轮盘游戏

	public static final String historic = "http://api.app.example/app/treasure-games?historic=whatever";//获得所有历史寻宝游戏

	public static final String groups = "http://api.app.example/app/groups";//获得所有游戏分组

	public static final String ar = "http://api.app.example/app/pois?category=tour&ar=ar";//ar

	public static final String messages = "http://api.app.example/app/messages?category=system";//获得系统消息

	public static final String sensors = "http://api.app.example/app/sensors";//获得所有传感器

	public static final String wishwalllist = "http://api.app.example/app/wishing_walls";//获得所有许愿

	public static final String comments = "http://api.app.example/app/comments";//获得所有点评

	public static final String feedbacks = "http://api.app.example/app/feedbacks";//获得所有反馈意见

	public static final String coupons = "http://api.app.example/app/treasure-game-prizes";//获得所有优惠券(寻宝活动)

	public static final String prizeTypes = "http://api.app.example/app/treasure-game-prizes/";//奖品类型

	public static final String loot = "http://api.app.example/app/treasure_games/";//领取指定优惠券(寻宝活动)

	public static final String wishesSearch = "http://api.app.example/app/wishes?q=%s";//搜索许愿

	public static final String treasures = "http://api.app.example/app/treasures";//得到寻宝点

	public static final String townsman = "http://api.app.example/app/tourist-track";

	public static final String treasure = "http://api.app.example/app/treasure_games";//寻宝游戏

	public static final String praise = "http://api.app.example/app/wishing_walls/%s/praise";//许愿点赞

	public static final String messagesDelete = "http://api.app.example/app/messages/delete";//删除系统消息


}
