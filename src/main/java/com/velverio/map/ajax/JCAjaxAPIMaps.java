/*
 * Uploads one map image to the "/maps" path under the shared API server address, either
 * asynchronously with the outcome sent to a listener or synchronously on the caller's thread. Both
 * wrap the file as one multipart part named "map" with the default octet-stream content type.
 */
package com.velverio.map.ajax;

import com.velverio.map.ajax.base.AjaxException;
import com.velverio.map.ajax.base.AjaxFormFile;
import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

import java.io.File;

public class JCAjaxAPIMaps extends JCAjaxAPIBase
{
	private static final String FORM_NAME = "map";
	private static final String INTERFACE_URL = "/maps";
	
	public static void uploadMapImg(Object tag, String token, AjaxRequestListener listener, File fileMapImg) 
	{
		final AjaxFormFile[] formFiles = new AjaxFormFile[1];
		formFiles[0] = new AjaxFormFile(fileMapImg, FORM_NAME, null);
		AjaxParameters params = new AjaxParameters();
		upload(tag, token, (API_SERVER + INTERFACE_URL), params, formFiles, listener);
	}

	/**
	 * Blocks until the upload finishes, keeps no server response and reports failure only by
	 * throwing AjaxException.
	 */
	public static void uploadMapImgSync(String token, File fileMapImg) throws AjaxException 
	{
		final AjaxFormFile[] formFiles = new AjaxFormFile[1];
		formFiles[0] = new AjaxFormFile(fileMapImg, FORM_NAME, null);
		AjaxParameters params = new AjaxParameters();
		uploadSync(token, (API_SERVER + INTERFACE_URL), params, formFiles);
	}
	
}
