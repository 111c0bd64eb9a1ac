/*
 * Runs HTTP requests, multipart uploads and downloads off the calling thread, with a new one-shot
 * AsyncTask for each call. Each public method copies its arguments into a task and executes it.
 * The task's doInBackground calls the matching HttpManager method and stores either the response
 * or the caught AjaxException in fields. Its onPostExecute then passes one of them to the listener
 * on the UI thread. Only AjaxException is caught, so other exceptions never become onError calls.
 */
package com.velverio.map.ajax.base;

import android.os.AsyncTask;

import java.io.FileOutputStream;

public class AjaxRunner {
	/**
	 * 封闭异步方法Request
	 * 
	 * @param tag 请求标记
	 * @param token 票据 
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param httpMethod GET or POST
	 * @param listener 请求回调
	 */
	public static void request(Object tag, String token, String url, AjaxParameters params, String httpMethod,
			AjaxRequestListener listener) 
	{
		final AjaxTask runTask = new AjaxTask(tag, token, url, params, httpMethod, listener);
		// execute() gets no arguments, so doInBackground receives an empty array and reads
		// everything from the fields set in the constructor.
		runTask.execute();
	}

	/**
	 * 封闭异步方法Request
	 * 
	 * @param tag 请求标记
	 * @param token 票据 
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param formFiles 表单文件数据
	 * @param listener 请求回调
	 */
	public static void uploadFile(Object tag, String token, String url, AjaxParameters params, 
			AjaxFormFile[] formFiles, AjaxRequestListener listener) 
	{
		// Uploads always use POST.
		final AjaxUploadTask runTask = new AjaxUploadTask(tag, token, url, params, formFiles, AjaxAPI.HTTPMETHOD_POST, listener);
		runTask.execute();
	}
	
	/**
	 * 封闭异步方法Request
	 * 
	 * @param tag 请求标记
	 * @param token 票据 
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param fos FileOutputStream
	 * @param listener 请求回调
	 */
	public static void downloadFile(Object tag, String token, String url, AjaxParameters params, 
			FileOutputStream fos, AjaxRequestListener listener)
	{
		// The task writes the body into the caller's stream, and this method does not close it.
		final AjaxDownTask runTask = new AjaxDownTask(tag, token, url, params, fos, listener);
		runTask.execute();
	}
	/////////////////////////////  Task  ///////////////////////////////
	private static class AjaxTask extends AsyncTask<Object, Object, Object> 
	{
		/**
		 * Must be non-null, because onPostExecute calls it without checking.
		 */
		private AjaxRequestListener _listener;
		private AjaxException _exception;
		private Object _tag;
		private String _url;
		private String _token;
		private AjaxParameters _params;
		private String _httpMethod;
		private HttpManager.Responses _resp;
		
		public AjaxTask(Object tag, String token, String url, AjaxParameters params, 
				String httpMethod, AjaxRequestListener listener) 
		{
			_tag = tag;
			_token = token;
			_url = url;
			_params = params;
			_httpMethod = httpMethod;
			_listener = listener;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			// A null exception means openUrl returned normally, so its response goes to
			// onComplete. Otherwise onError gets the caught exception and _resp is not passed on.
			if(_exception == null)
			{
				_listener.onComplete(_tag, _resp);
			}
			else
			{
				_listener.onError(_tag, _exception);
			}
		}

		@Override
		protected Object doInBackground(Object... args) 
		{
			_exception = null;
			try 
			{
				// Runs on the background thread. The fields set here are read in onPostExecute,
				// which AsyncTask calls only after this method returns.
				_resp = HttpManager.openUrl(_token, _url, _httpMethod, _params);
			}
			catch (AjaxException e) 
			{
				_exception = e;
			}
			return null;
		}
	}

	//////////////////  Upload  /////////////////

	private static class AjaxUploadTask extends AsyncTask<Object, TransmitProgress, Object> 
	{
		private Object _tag;
		private String _url;
		private String _token;
		private AjaxParameters _params;
		private String _httpMethod;
		private AjaxRequestListener _listener;
		private AjaxFormFile[] _formFiles;
		private HttpManager.Responses _resp;
		/**
		 * Holds any failure from HttpManager.upload. In onPostExecute, whether it is null decides
		 * between onError and onComplete.
		 */
		private AjaxException _exception;

		public AjaxUploadTask(Object tag, String token, String url, AjaxParameters params,
				AjaxFormFile[] formFiles, String httpMethod, AjaxRequestListener listener) 
		{
			_tag = tag;
			_url = url;
			_token = token;
			_params = params;
			_httpMethod = httpMethod;
			_listener = listener;
			_formFiles = formFiles;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			if(_exception == null)
			{
				_listener.onComplete(_tag, _resp);
			}
			else
			{
				_listener.onError(_tag, _exception);
			}
		}

		@Override
		protected Object doInBackground(Object... args) 
		{
			_exception = null;
			try 
			{
				// _httpMethod here is always POST, as set by uploadFile.
				_resp = HttpManager.upload(_token, _url, _httpMethod, _params, _formFiles);
			}
			catch (AjaxException e) 
			{
				_exception = e;
			}
			return null;
		}
	}
	
	//////////////////  Down  /////////////////
	// 未实现断点续传功能!!!
	private static class AjaxDownTask extends AsyncTask<Object, TransmitProgress, Object> 
	{
		private Object _tag;
		private String _url;
		private String _token;	
		private AjaxParameters _params;
		private AjaxRequestListener _listener;
		private AjaxException _exception;
		private FileOutputStream _fos;
		private HttpManager.Responses _resp;
		
		public AjaxDownTask(Object tag, String token, String url, AjaxParameters params, 
				FileOutputStream fos, AjaxRequestListener listener) 
		{
			_tag = tag;
			_token = token;
			_url = url;
			_listener = listener;
			_fos = fos;
			_params = params;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			if(_exception == null)
			{
				_listener.onComplete(_tag, _resp);
			}
			else
			{
				_listener.onError(_tag, _exception);
			}
		}

		@Override
		protected Object doInBackground(Object... args) 
		{
			_exception = null;
			try 
			{
				// No HTTP method is passed here, only the token, URL, parameters and target
				// stream.
				_resp = HttpManager.downLoad(_token, _url, _params, _fos);
			}
			catch (AjaxException e) 
			{
				_exception = e;
			}
			return null;
		}
	}
	
	/** 传输进度回调  */
	public interface TransmitProgressLitener
	{
		/**
		 * Receives the total size and the amount transferred so far, both as longs.
		 */
		public void updateProgress(long total, long transmited);
	}
	
	/**
	 * Progress snapshot whose fields and constructor are package-private, so only code in this
	 * package can create or read one. It is the progress type of the upload and download tasks.
	 */
	public static class TransmitProgress
	{
		long total;
		long transmited;
		
		TransmitProgress(long total, long transmited)
		{
			this.total = total;
			this.transmited = transmited;
		}
	}
}
