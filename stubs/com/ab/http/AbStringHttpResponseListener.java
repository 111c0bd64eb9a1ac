// Stand-in for AndBase's text response listener (see AbHttpUtil.java): all calls come on the main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	public abstract void onSuccess(int statusCode, String content);

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
