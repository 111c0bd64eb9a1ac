/*
 * Callbacks that receive a request's tag together with either the response or the failure.
 */
package com.velverio.map.ajax.base;

import java.io.IOException;

public interface AjaxRequestListener 
{
	public void onComplete(Object tag, HttpManager.Responses response);

	public void onIOException(Object tag, IOException e);

	public void onError(Object tag, AjaxException e);
}
