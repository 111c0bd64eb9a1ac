/*
 * Exception for failed HTTP calls that may carry a status code, plus a static table that maps
 * common HTTP status codes to short English and Chinese descriptions. The static block fills the
 * table once, and after that it is only read. Codes not in the table resolve to the shared
 * "Unknown" entry.
 */
package com.velverio.map.ajax.base;

import android.util.SparseArray;

public class AjaxException extends Exception 
{
	private static final long serialVersionUID = 475022994858770424L;
	/**
	 * SparseArray.append is quickest when keys arrive in ascending order, and the static block
	 * adds them that way, from 400 up to 503.
	 */
	private static final SparseArray<ErrorDetail>ERROR_LIST = new SparseArray<ErrorDetail>();
	private static final ErrorDetail UNKNOWR_ERROR;
	static
	{
		UNKNOWR_ERROR = new ErrorDetail("Unknown", "未知错误");
		ERROR_LIST.append(400, new ErrorDetail("Bad Request", "请求数据不合法，或者超过请求频率限制"));
		ERROR_LIST.append(401, new ErrorDetail("Not Authorized", "没有通过身份验证"));
		ERROR_LIST.append(403, new ErrorDetail("Forbidden", "没有权限访问对应的资源"));
		ERROR_LIST.append(404, new ErrorDetail("Not Found", "请求的资源不存在"));
		ERROR_LIST.append(500, new ErrorDetail("Internal Server Error", "内部服务器错误"));
		ERROR_LIST.append(502, new ErrorDetail("Bad Gateway", "API关闭或正在升级"));
		ERROR_LIST.append(503, new ErrorDetail("Service Unavailable", "服务端资源不可用"));
	}
	private static class ErrorDetail
	{
		public final String en;
		public final String cn;
		public ErrorDetail(String en, String cn)
		{
			this.en = en;
			this.cn = cn;
		}
	}
	
	/**
	 * Stays -1 unless a status-taking constructor or setStatusCode sets it, so -1 means no HTTP
	 * status was recorded.
	 */
	private int _statusCode = -1;
	
	public AjaxException() 
	{
		super();
	}

	public AjaxException(int statusCode) 
	{
		super("" + statusCode);
		_statusCode = statusCode;
	}
	
	public AjaxException(Exception cause) 
	{
		super(cause);
	}

	public AjaxException(String msg) 
	{
		super(msg);
	}
	
	public AjaxException(String msg, int statusCode) 
	{
		// The code is appended with no separator: "HTTP " and 404 give "HTTP 404", but "Error" and
		// 500 give "Error500".
		super(msg + statusCode);
		_statusCode = statusCode;
	}	

	public AjaxException(String msg, Exception cause) 
	{
		super(msg, cause);
	}
	
	public AjaxException(String msg,  Exception cause, int statusCode) 
	{
		super(msg + statusCode, cause);
		_statusCode = statusCode;
	}	

	public AjaxException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}

	public AjaxException(Throwable throwable) 
	{
		super(throwable);
	}
	
	public static String getErrorDetailEn(int statusCode)
	{
		// A code not in the table, for example 418, returns the fallback entry instead of null.
		final ErrorDetail ed = ERROR_LIST.get(statusCode, UNKNOWR_ERROR);
		return ed.en;
	}
	public static String getErrorDetailCn(int statusCode)
	{
		final ErrorDetail ed = ERROR_LIST.get(statusCode, UNKNOWR_ERROR);
		return ed.cn;
	}
	
	public int getStatusCode()
	{
		return _statusCode;
	}
	public void setStatusCode(int statusCode)
	{
		_statusCode = statusCode;
	}
}
