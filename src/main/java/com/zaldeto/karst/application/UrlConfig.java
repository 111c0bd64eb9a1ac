/*
 * Holds the server endpoint URLs as constants that share one base path. Some are templates for
 * String.format: pois and infrastructures take a category and then a query, wishesSearch takes a
 * query, and praise takes a wish id in the path. shopsDetails, prizeTypes and loot end with a
 * slash so that an identifier can be appended directly.
 */
package com.zaldeto.karst.application;

public class UrlConfig {
	/**
	 * 服务器地址
	 */
	public static final String path = "https://api.app.example/app";
	/**
	 * 微信认证地址
	 */
	public static final String wechat = "https://api.app.example/app/auth/token/wechat";
	/**
	 * 认证地址
	 * */
	public static final String auth = "https://api.app.example/app/auth/token";  
	/**
	 * 游客注册地址
	 */
	public static final String tourists = "https://api.app.example/app/tourists";
	/**
	 * 用户资料地址
	 */
	public static final String profile = "https://api.app.example/app/auth/profile";
	
	
	public static final String shops = "https://api.app.example/app/shops";
	
	public static final String shopsDetails ="https://api.app.example/app/shops/"; //商户信息
	
	public static final String prizes = "https://api.app.example/app/prizes"; //优惠券
	
	public static final String luckdraw ="https://api.app.example/app/roulette_games/raffle";//抽奖
	
	public static final String recovery = "https://api.app.example/app/tourists/password-recovery";//忘记密码
	
	public static final String push = "https://api.app.example/app/beacon-pushes";//获取beacon推送信息
	
	public static final String updatePwd = "https://api.app.example/app/tourists/updatePwd";// 修改密码
	
	public static final String verificationCode = "https://api.app.example/app/tourists/verificationCode";//获取验证码
	
	public static final String verify = "https://api.app.example/app/tourists/verify";// 验证获取验证码是否正确
	
	public static final String updateInfo = "https://api.app.example/app/tourists/update";// 修改资料
	
	public static final String sayhello = "https://api.app.example/app/friends";//打招呼,好友关系保存URL
	
	public static final String versionUrl = "https://api.app.example/app/mobile-apps/isNew";//版本更新

	/**
	 * The two %s are filled in order, category first and then the query text. This class applies
	 * no URL encoding to them.
	 */
	public static final String pois = "https://api.app.example/app/pois?category=%s&q=%s";//获得指定类型、指定名称的坐标点

	public static final String infrastructures = "https://api.app.example/app/infrastructures?category=%s&q=%s";//获得指定类型、指定名称的基础设施

	public static final String roulette = "https://api.app.example/app/roulette_games";//获得所有轮盘游戏

	public static final String historic = "https://api.app.example/app/treasure-games?historic=whatever";//获得所有历史寻宝游戏

	public static final String groups = "https://api.app.example/app/groups";//获得所有游戏分组

	public static final String ar = "https://api.app.example/app/pois?category=tour&ar=ar";//ar

	public static final String messages = "https://api.app.example/app/messages?category=system";//获得系统消息

	public static final String sensors = "https://api.app.example/app/sensors";//获得所有传感器

	public static final String wishwalllist = "https://api.app.example/app/wishing_walls";//获得所有许愿

	public static final String comments = "https://api.app.example/app/comments";//获得所有点评

	public static final String feedbacks = "https://api.app.example/app/feedbacks";//获得所有反馈意见

	public static final String coupons = "https://api.app.example/app/treasure-game-prizes";//获得所有优惠券(寻宝活动)

	public static final String prizeTypes = "https://api.app.example/app/treasure-game-prizes/";//奖品类型

	public static final String loot = "https://api.app.example/app/treasure_games/";//领取指定优惠券(寻宝活动)

	/**
	 * The single %s takes the search text as given.
	 */
	public static final String wishesSearch = "https://api.app.example/app/wishes?q=%s";//搜索许愿

	public static final String treasures = "https://api.app.example/app/treasures";//得到寻宝点

	public static final String townsman = "https://api.app.example/app/tourist-track";

	public static final String treasure = "https://api.app.example/app/treasure_games";//寻宝游戏

	/**
	 * The %s is replaced by the wish id when WishWriteAdapter sends a praise request.
	 */
	public static final String praise = "https://api.app.example/app/wishing_walls/%s/praise";//许愿点赞

	public static final String messagesDelete = "https://api.app.example/app/messages/delete";//删除系统消息


}
