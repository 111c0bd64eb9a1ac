/*
 * Process-wide static store of connection, account and location settings, filled by initSuc and
 * adjusted by single-field setters. Every accessor is synchronized on the class, so a value
 * written on one thread is seen by readers on others. Until initSuc runs, fields keep Java
 * defaults: null, 0, 0.0 or false.
 */
package com.velverio.map.solution;

public class SolutionConfig {
	private static boolean _initSuc = false;
	private static boolean _debug = false;
	private static String _name = null;
	private static String _org = null;
	private static String _ajax;
	private static String _host;
	private static int _port;
	private static String _beaconUUID;
	private static String _clientId;
	private static String _clientSecret;
	
	private static String _account;
	private static String _token;
	
	private static double _lat;
	private static double _lon;
	private static String _cityCode;
	
	/**
	 * Clears only the flag; values from an earlier initSuc stay readable.
	 */
	public synchronized static void initFailed(){
		_initSuc = false;
	}
	
	/**
	 * Sets everything except the token, latitude, longitude and city code, which come only from
	 * their own setters.
	 */
	public synchronized static void initSuc(boolean debug, String name, String org, String ajax, String host, int port, String beaconUUID, String account, String clientId, String clientSecret){
		_debug = debug;
		_initSuc = true;
		_name = name;
		_org = org;
		_ajax = ajax;
		_host = host;
		_beaconUUID = beaconUUID;
		_account = account;
		_port = port;
		_clientId = clientId;
		_clientSecret = clientSecret;
	}
	
	public synchronized static void setAccount(String account){
		_account = account;
	}
	
	/**
	 * When non-null, DownloadTask sends this as a bearer Authorization header.
	 */
	public synchronized static void setToken(String token){
		_token = token;
	}
	
	public synchronized static void setHost(String host){
		_host = host;
	}
	
	public synchronized static void setPort(int port){
		_port = port;
	}
	
	public synchronized static void setAjaxHost(String ajax){
		_ajax = ajax;
	}
	
	/**
	 * Both values are written in one locked step, but reading them takes two separate getter
	 * calls.
	 */
	public synchronized static void setLatLon(double lat, double lon){
		_lat = lat;
		_lon = lon;
	}	
	
	public synchronized static void setCityCode(String cityCode){
		_cityCode = cityCode;
	}	
	
	public synchronized static boolean isInitSuc(){
		return _initSuc;
	}
	
	public synchronized static boolean isDebug(){
		return _debug;
	}
	
	public synchronized static String getName() {
		return _name;
	}
	
	public synchronized static String getOrg() {
		return _org;
	}
	
	public synchronized static String getAjax(){
		return _ajax; 
	}
	
	public synchronized static String getBeaconUUID(){
		return _beaconUUID;
	}
	
	/**
	 * A null account makes the activity skip location requests.
	 */
	public synchronized static String getAccount(){
		return _account;
	}
	
	public synchronized static String getToken(){
		return _token;
	}
	
	public synchronized static String getHost(){
		return _host;
	}
	
	public synchronized static int getPort(){
		return _port;
	}
	
	public synchronized static String getClientId(){
		return _clientId;
	}
	
	public synchronized static String getClientSecret(){
		return _clientSecret;
	}
	
	public synchronized static double getLat(){
		return _lat;
	}
	
	public synchronized static double getLon(){
		return _lon;
	}
	
	public synchronized static String getCityCode(){
		return _cityCode;
	}
}
