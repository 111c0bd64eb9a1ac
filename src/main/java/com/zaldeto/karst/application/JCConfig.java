/*
 * Reads config.xml from the app assets with a DOM parser and hands the account, server, beacon,
 * client credential, city and coordinate settings to SolutionConfig. Any failure while opening,
 * parsing or closing the file marks the configuration as failed.
 */
package com.zaldeto.karst.application;

import android.content.Context;
import android.content.res.AssetManager;

import com.velverio.map.solution.SolutionConfig;
import com.velverio.map.utils.DomTool;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 配置初始化
 */
public class JCConfig {
	/**
	 * 初始化配置，读取assets中的config.xml
	 * 设置帐号名称、组织、ajax服务地址、host、端口、beacon的uuid等
	 */
	public static void initConfig(Context context){
		InputStream isConfig = null;
		AssetManager am = context.getAssets();
		try{
			try{
		        isConfig = am.open("config.xml");
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document doc = builder.parse(isConfig);
		        Element root = doc.getDocumentElement();
		        String name = DomTool.getFirstElementValue(root, "name");
		        String org = DomTool.getFirstElementValue(root, "org");
		        String ajax = DomTool.getFirstElementValue(root, "ajax");
		        String host = DomTool.getFirstElementValue(root, "host");
		        String beaconUUID = DomTool.getFirstElementValue(root, "beaconUUID");
		        String clientId = DomTool.getFirstElementValue(root, "client_id");
		        String clientSecret = DomTool.getFirstElementValue(root, "client_secret");
		        String cityCode = DomTool.getFirstElementValue(root, "city_code");
		        
		        // The third argument is passed as the fallback for a missing element: 6667 for the
		        // port, and 0 for debug, latitude and longitude.
		        int port = DomTool.getFirstElementInt(root, "port", 6667);
		        int debug = DomTool.getFirstElementInt(root, "debug", 0);
		        double lat = DomTool.getFirstElementDouble(root, "lat", 0);
		        double lon = DomTool.getFirstElementDouble(root, "lon", 0);
		        
		        // Debug is on only when the value is exactly 1; for example, 2 gives false. The
		        // eighth argument is always passed as null.
		        SolutionConfig.initSuc(
		        		1==debug, name, org, ajax, host, 
		        		port, beaconUUID, null, clientId, clientSecret );
		        // Coordinates and city code are set only after initSuc returns.
		        SolutionConfig.setLatLon(lat, lon);
		        SolutionConfig.setCityCode(cityCode);
			}
			finally{
				// Closes the stream whether or not parsing succeeded; an exception from close also
				// reaches the outer catch.
				if(isConfig != null){
					isConfig.close();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			SolutionConfig.initFailed();
		}
	}
}
