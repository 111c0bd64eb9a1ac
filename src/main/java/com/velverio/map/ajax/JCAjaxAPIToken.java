/*
 * Requests an access token by POSTing form parameters to "/auth/token" for one of two OAuth-style
 * grants. The "password" grant sends user credentials plus client id and secret, and
 * "client_credentials" sends only the client pair. Both calls pass a null token and deliver the
 * outcome asynchronously to the listener.
 */
package com.velverio.map.ajax;

import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

public class JCAjaxAPIToken extends JCAjaxAPIBase 
{
	private static final String PARAM_VALUE_GRANT_TYPE_CRED = "client_credentials";
	private static final String PARAM_VALUE_GRANT_TYPE_PASSWORD = "password";
	
	private static final String PARAM_KEY_GRANT_TYPE = "grant_type";
	private static final String PARAM_KEY_USER = "username";
	/**
	 * Shares its text with the password grant value, but this constant is a parameter key while
	 * the other is the value of grant_type.
	 */
	private static final String PARAM_KEY_PASSWORD = "password";
	private static final String PARAM_KEY_CLIENT_ID = "client_id";
	private static final String PARAM_KEY_CLIENT_SECRET="client_secret";
	
	private static final String INTERFACE_URL = "/auth/token";

	/**
	 *获取令牌  
	 *
	 *@param tag  请求标记
	 *@param listener  AjaxRequestListener
	 *@param username  string  必须 
	 *@param password  string  必须 
	 *@param clientId  string  必须  
	 *@param clientSecret  string  必须  
	 */
	public static void getTokenPassword(Object tag, AjaxRequestListener listener, 
			String username, String password, String clientId, String clientSecret) 
	{
		final AjaxParameters params = new AjaxParameters();
		params.add(PARAM_KEY_GRANT_TYPE, PARAM_VALUE_GRANT_TYPE_PASSWORD);
		params.add(PARAM_KEY_USER, username);
		params.add(PARAM_KEY_PASSWORD, password);
		params.add(PARAM_KEY_CLIENT_ID, clientId);
		params.add(PARAM_KEY_CLIENT_SECRET, clientSecret);
		// Important!token操作是特个参数，token为null。 
		request(tag, null, (API_SERVER + INTERFACE_URL), params, HTTPMETHOD_POST, listener);
	}

	/**
	 * Only grant_type, client_id and client_secret are added to the request, so the token depends
	 * on the client pair alone.
	 */
	public static void getTokenCred(Object tag, AjaxRequestListener listener, 
			String username, String password, String clientId, String clientSecret) 
	{
		final AjaxParameters params = new AjaxParameters();
		params.add(PARAM_KEY_GRANT_TYPE, PARAM_VALUE_GRANT_TYPE_CRED);
		params.add(PARAM_KEY_CLIENT_ID, clientId);
		params.add(PARAM_KEY_CLIENT_SECRET, clientSecret);
		// Important!token操作是特个参数，token为null。 
		request(tag, null, (API_SERVER + INTERFACE_URL), params, HTTPMETHOD_POST, listener);
	}
}
