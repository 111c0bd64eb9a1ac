/*
 * Performs blocking HTTP requests on the calling thread with HttpURLConnection and returns the
 * reply text, or streams it into a file. Every request goes through _createConnection, which sets
 * the 10-second connect and read timeouts and the method, and adds an Authorization Bearer header
 * when a token is given. openUrl form-encodes params into the query string for GET or into a UTF-8
 * body for any other method. upload builds the whole multipart body in memory, then sends it with
 * a fixed length. Replies pass _checkStatus, so a status of 400 or more, like any IOException,
 * reaches the caller as AjaxException; _readBody and downLoad disconnect in a finally block.
 */
package com.velverio.map.ajax.base;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP client under AjaxRunner/AjaxAPI. Params go form-encoded (query string for GET,
 * request body for POST), uploads as multipart/form-data. Failures, HTTP 4xx/5xx included, are
 * thrown as AjaxException.
 */
public class HttpManager 
{
	private static final String JC_TOKEN_KEY = "Authorization";
	private static final String JC_TOKEN_PRE = "Bearer ";
	/**
	 * Written after "--" before each multipart part and with a trailing "--" to end the body; it
	 * must match the boundary named in the Content-Type header.
	 */
	private static final String BOUNDARY = "----JCAjaxFormBoundary20150601";
	private static final String LINE_END = "\r\n";
	/**
	 * Used for both connect and read, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;
	/**
	 * Chunk size used by _copy, 8192 bytes.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	/** 请求返回的数据  */
	public static class Responses
	{
		/** 返回的文本内容  */
		public String response;

		public Responses(String response)
		{
			this.response = response;
		}
	}

	/**
	 * GET: params are appended to the url; POST: params are sent as the form body.
	 */
	public static Responses openUrl(String token, String url, String httpMethod, AjaxParameters params) throws AjaxException
	{
		// Computed before the try because it throws nothing; it is empty when params is null or
		// every value is null.
		final String form = _encodeForm(params);
		try 
		{
			// Only an exact GET match takes the query-string path, so any other method string, PUT
			// or DELETE included, sends the form as a body.
			if(AjaxAPI.HTTPMETHOD_GET.equals(httpMethod))
			{
				// A GET sends no body and sets no Content-Type; _appendQuery leaves the url
				// untouched when form is empty.
				return new Responses(_readBody(_createConnection(_appendQuery(url, form), httpMethod, token)));
			}
			final HttpURLConnection conn = _createConnection(url, httpMethod, token);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Encoded as UTF-8 to match the charset declared in the header.
			_writeBody(conn, form.getBytes("UTF-8"));
			return new Responses(_readBody(conn));
		} 
		catch (IOException e) 
		{
			// Wraps network and stream failures; status errors already arrive from _checkStatus as
			// AjaxException.
			throw new AjaxException(e);
		}
	}

	/**
	 * multipart/form-data: the text params first, then one part per form file (a file whose
	 * stream cannot be opened is left out).
	 */
	public static Responses upload(String token, String url, String httpMethod, AjaxParameters params, 
			AjaxFormFile[] formFiles) throws AjaxException
	{
		try 
		{
			// The whole body, file bytes included, is built in memory so its exact length is known
			// before the connection opens; memory use grows with the total file size.
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			if(params != null)
			{
				for(Map.Entry<String, String> entry : params.getEntries())
				{
					// Null values are skipped, as in _encodeForm, so no part carries the text
					// "null".
					if(entry.getValue() == null)
					{
						continue;
					}
					// Each text part is a boundary line, a Content-Disposition with the field
					// name, a blank line, then the value, all written as raw UTF-8 without
					// escaping.
					_writeText(body, "--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END);
				}
			}
			if(formFiles != null)
			{
				for(AjaxFormFile formFile : formFiles)
				{
					final FileInputStream fis = formFile.getFis();
					// A form file without an open stream adds no part at all, not even its
					// headers.
					if(fis == null)
					{
						continue;
					}
					_writeText(body, "--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + formFile.getFormName()
							+ "\"; filename=\"" + formFile.getFileName() + "\"" + LINE_END
							+ "Content-Type: " + formFile.getContentType() + LINE_END + LINE_END);
					// upload takes ownership of each stream: it is closed in finally whether or
					// not the copy succeeds.
					try
					{
						_copy(fis, body);
					}
					finally
					{
						fis.close();
					}
					// The CRLF after the file bytes ends the part before the next boundary line.
					_writeText(body, LINE_END);
				}
			}
			// Closing delimiter, written even when there are no parts.
			_writeText(body, "--" + BOUNDARY + "--" + LINE_END);

			// The connection opens only after the body is complete, so a failed file read sends
			// nothing.
			final HttpURLConnection conn = _createConnection(url, httpMethod, token);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			_writeBody(conn, body.toByteArray());
			return new Responses(_readBody(conn));
		} 
		catch (IOException e) 
		{
			throw new AjaxException(e);
		}
	}

	/**
	 * Writes the reply body into fos; the caller closes fos.
	 */
	public static Responses downLoad(String token, String url, AjaxParameters params, FileOutputStream fos) throws AjaxException
	{
		try 
		{
			// Always a GET, with params in the query string.
			final HttpURLConnection conn = _createConnection(_appendQuery(url, _encodeForm(params)), AjaxAPI.HTTPMETHOD_GET, token);
			try 
			{
				// Checked before getInputStream so an error status raises AjaxException with its
				// code rather than an IOException.
				_checkStatus(conn);
				final InputStream is = conn.getInputStream();
				_copy(is, fos);
				is.close();
				// fos is only flushed, since the caller owns and closes it.
				fos.flush();
			}
			finally
			{
				conn.disconnect();
			}
			// The reply text is empty because the body went into fos.
			return new Responses("");
		} 
		catch (IOException e) 
		{
			throw new AjaxException(e);
		}
	}

	public static Responses uploadSync(String token, String url, AjaxParameters params, 
			AjaxFormFile[] formFiles) throws AjaxException
	{
		// Same as upload with the method fixed to POST; it blocks the calling thread like every
		// method here.
		return upload(token, url, AjaxAPI.HTTPMETHOD_POST, params, formFiles);
	}

	///////////////////////////// private /////////////////////////////

	private static HttpURLConnection _createConnection(String url, String httpMethod, String token) throws IOException
	{
		// openConnection does not connect yet; the settings below take effect when the request is
		// first written or read.
		final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(httpMethod);
		// With a null token no Authorization header is sent.
		if(token != null)
		{
			conn.setRequestProperty(JC_TOKEN_KEY, JC_TOKEN_PRE + token);
		}
		return conn;
	}

	private static String _encodeForm(AjaxParameters params)
	{
		final StringBuilder sb = new StringBuilder();
		// Null params give an empty string, which _appendQuery treats as no query.
		if(params == null)
		{
			return "";
		}
		try 
		{
			for(Map.Entry<String, String> entry : params.getEntries())
			{
				if(entry.getValue() == null)
				{
					continue;
				}
				// The "&" goes before every pair but the first, e.g. a=1 and b="x y" give
				// a=1&b=x+y.
				if(sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} 
		catch (IOException e) 
		{
			// UTF-8 is always supported
		}
		return sb.toString();
	}

	private static String _appendQuery(String url, String query)
	{
		if(query.length() == 0)
		{
			return url;
		}
		// A url that already has a "?" gets "&": /poi?city=1 plus q=2 gives /poi?city=1&q=2.
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static void _writeBody(HttpURLConnection conn, byte[] data) throws IOException
	{
		// Both settings have to precede getOutputStream, and the bytes written must equal
		// data.length.
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(data.length);
		final OutputStream os = conn.getOutputStream();
		os.write(data);
		// Closing the stream completes the body; the reply is read afterwards.
		os.close();
	}

	private static void _writeText(OutputStream os, String text) throws IOException
	{
		os.write(text.getBytes("UTF-8"));
	}

	/**
	 * 4xx/5xx become an AjaxException carrying the status code.
	 */
	private static void _checkStatus(HttpURLConnection conn) throws IOException, AjaxException
	{
		// getResponseCode sends the request if it has not been sent yet.
		final int code = conn.getResponseCode();
		// Codes below 400, redirects included, pass on to reading the body.
		if(code >= 400)
		{
			final InputStream es = conn.getErrorStream();
			if(es != null)
			{
				// The error body is closed unread, so server error text does not reach the
				// exception.
				es.close();
			}
			throw new AjaxException(AjaxException.getErrorDetailEn(code) + " ", code);
		}
	}

	private static String _readBody(HttpURLConnection conn) throws IOException, AjaxException
	{
		try 
		{
			_checkStatus(conn);
			final InputStream is = conn.getInputStream();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			_copy(is, bos);
			is.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return bos.toString("UTF-8");
		}
		finally
		{
			// Runs on success, on a status error and on a read failure alike.
			conn.disconnect();
		}
	}

	private static void _copy(InputStream is, OutputStream os) throws IOException
	{
		final byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		// Copies until read returns -1 at end of stream.
		while((count = is.read(buffer)) != -1)
		{
			os.write(buffer, 0, count);
		}
	}
}
