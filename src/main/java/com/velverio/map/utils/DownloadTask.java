/*
 * Downloads one map image by id on an AsyncTask worker thread and reports back on the main thread.
 * doInBackground runs syncDownload, which stores any IOException in _e. onPostExecute then calls
 * onDownloadFinish or onDownloadException. The file goes to app-private storage, or to a given
 * folder when one is passed. syncDownload can also be called directly; it returns the stored
 * exception, or null on success.
 */
package com.velverio.map.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.velverio.map.solution.SolutionConfig;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Uri.encode leaves these characters as they are, so the URL's scheme, slashes and query keep
	 * working; a space still becomes %20.
	 */
	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
	
	private static final String JC_TOKEN_KEY = "Authorization";
	private static final String JC_TOKEN_PRE = "Bearer ";
	
	private String _url;
	private String _mapId;
	private DownloadListener _listener;
	private IOException _e;
	private Context _context;
	private File _folder;

	public DownloadTask(Context context, String mapId, String ajax, DownloadListener listener){
		this(context, mapId, null, ajax, listener);
	}
	
	public DownloadTask(Context context, String mapId, File folder, String ajax, DownloadListener listener){
		_context = context;
		_mapId = mapId;
		// For mapId m1 the request path ends in /maps/m1.
		_url = ajax + "/maps/" + mapId;
		_listener = listener;
		_folder = folder;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(_e == null){
			_listener.onDownloadFinish(_mapId);
		}else{
			_listener.onDownloadException(_e);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		syncDownload();
		return null;
	}
	
	private HttpURLConnection _createConnection(String url) throws IOException {
		// Because % is allowed, sequences that are already escaped are not escaped a second time.
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
		// 10-second connect and read limits; a timeout surfaces as an IOException.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		String token = SolutionConfig.getToken();
		if(token != null){
			conn.setRequestProperty(JC_TOKEN_KEY, JC_TOKEN_PRE + token);
		}
		return conn;
	}

	private void _readAndCloseStream(InputStream is) {
		// Drains the error body into a scratch buffer and then closes it, ignoring read errors.
		if (is == null) {
			return;
		}
		byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
		try {
			while (is.read(bytes, 0, DEFAULT_BUFFER_SIZE) != -1) {
			}
		} catch (IOException ex) {
		} finally {
			_closeSilently(is);
		}
	}
	
	/**
	 * Both paths are canonicalised, and the file is accepted only if base is one of its ancestors:
	 * "a/b" passes, while "../x" or "." throws.
	 */
	private File _resolveInFolder(String name) throws IOException {
		File base = _folder.getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		for (File p = file.getParentFile(); p != null; p = p.getParentFile()) {
			if (p.equals(base)) {
				return file;
			}
		}
		throw new IOException("Invalid map id: " + name);
	}
	
	private void _closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception t) {
		}
	}
	
	public Exception syncDownload(){
		File imgFile = null;
		 FileOutputStream fos = null;
		try {		
			HttpURLConnection conn = _createConnection(_url);
			InputStream imageStream;
			try {
				imageStream = conn.getInputStream();
			} catch (IOException e) {
				_readAndCloseStream(conn.getErrorStream());
				// The error body is drained first, then the original exception continues to the
				// outer catch.
				throw e;
			}
			// Any code other than 200, for example 206, fails the download.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				_closeSilently(imageStream);
				throw new IOException("Image request failed with response code "
						+ conn.getResponseCode());
			}

			InputStream is = new ContentLengthInputStream(new BufferedInputStream(imageStream, DEFAULT_BUFFER_SIZE), conn.getContentLength());
			try {
				// A null folder means app-private storage, the place the activity's _loadMap reads
				// from.
				if(_folder == null){
					fos = _context.openFileOutput(_mapId, Context.MODE_PRIVATE);
				}else{
					imgFile = _resolveInFolder(_mapId);
					fos = new FileOutputStream(imgFile);
				}
				copyStream(is, fos);
				fos.close();
				is.close();
			} finally {
				// Closed on failure too; closing twice does nothing.
				_closeSilently(fos);
				_closeSilently(is);
			}
		} catch (IOException e) {
			// Any IOException is stored in _e, and onPostExecute uses it to pick the failure
			// callback. A partly written file is removed, so it is not later taken for the map.
			_e = e;
			// fos is non-null only after an output was opened, so nothing is deleted when the
			// failure came earlier; the branch matches where that output was opened.
			if (fos != null && imgFile != null)
				imgFile.delete();
			else if (fos != null)
				_context.deleteFile(_mapId);
		}
		return _e;
	}

	/**
	 * Copies in 32 KB chunks until read returns -1, then flushes; closes neither stream, lets
	 * errors propagate and otherwise returns true.
	 */
	public static boolean copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
		while (true) {
			int count = is.read(bytes, 0, DEFAULT_BUFFER_SIZE);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
		os.flush();
		
		return true;
	}
	
	public interface DownloadListener{
		void onDownloadFinish(String mapId);
		void onDownloadException(IOException e);
	}
}
