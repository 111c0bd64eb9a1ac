/*
 * Uploads one route data file to "/routedatas" under the shared API server address as one
 * multipart part named "routedata" with the default octet-stream type, either asynchronously
 * through a listener or synchronously.
 */
package com.velverio.map.ajax;

import com.velverio.map.ajax.base.AjaxException;
import com.velverio.map.ajax.base.AjaxFormFile;
import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

import java.io.File;

public class JCAjaxAPIRoute extends JCAjaxAPIBase
{
	private static final String FORM_NAME = "routedata";
	private static final String INTERFACE_URL = "/routedatas";
	
	/**
	 * Returns at once; the tag goes back unchanged to the listener so a caller can tell several
	 * pending uploads apart.
	 */
	public static void uploadRouteData(Object tag, String token, AjaxRequestListener listener, File fileRoute) 
	{
		final AjaxFormFile[] formFiles = new AjaxFormFile[1];
		formFiles[0] = new AjaxFormFile(fileRoute, FORM_NAME, null);
		AjaxParameters params = new AjaxParameters();
		upload(tag, token, (API_SERVER + INTERFACE_URL), params, formFiles, listener);
	}

	public static void uploadRouteDataSync(String token, File fileRoute) throws AjaxException 
	{
		final AjaxFormFile[] formFiles = new AjaxFormFile[1];
		formFiles[0] = new AjaxFormFile(fileRoute, FORM_NAME, null);
		AjaxParameters params = new AjaxParameters();
		uploadSync(token, (API_SERVER + INTERFACE_URL), params, formFiles);
	}
}
