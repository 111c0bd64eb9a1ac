/*
 * Checked exception with a message and an optional wrapped cause for callers to inspect.
 */
package com.velverio.map.socket.exception;

public class JCLocalIOException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public JCLocalIOException(String msg, Exception e) {
		super(msg, e);
	}
	
	public JCLocalIOException(String msg) {
		super(msg);
	}
}
