/*
 * Base for the API helpers that holds HTTP method names, protocol prefixes and the server base
 * address. It hands asynchronous calls to background tasks in AjaxRunner and sends uploadSync
 * straight to HttpManager on the calling thread.
 */
package com.velverio.map.ajax.base;

public abstract class AjaxAPI 
{
	/** HTTP 方法与协议头  */
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTP_PROTOCOL_HEAD = "http://";
	public static final String HTTPS_PROTOCOL_HEAD = "https://";
	
	/** API服务端地址  */
	protected static String API_SERVER =  "";

	protected static void request(Object tag, String token, String url, AjaxParameters params,
			String httpMethod, AjaxRequestListener listener) 
	{
		AjaxRunner.request(tag, token, url, params, httpMethod, listener);
	}

	protected static void upload(Object tag, String token, String url, AjaxParameters params, 
			final AjaxFormFile[] formFiles, AjaxRequestListener listener)
	{
		AjaxRunner.uploadFile(tag, token, url, params, formFiles, listener);
	}
	
	protected static void uploadSync(String token, String url, AjaxParameters params, 
			final AjaxFormFile[] formFiles) throws AjaxException
	{
		HttpManager.uploadSync(token, url, params,  formFiles);
	}
}
