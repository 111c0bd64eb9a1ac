/*
 * Checked exception carrying a message, optionally chained to the exception that triggered it.
 */
package com.velverio.map.socket.exception;

public class JCLocalParseException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public JCLocalParseException(String msg, Exception e) {
		super(msg, e);
	}
	
	public JCLocalParseException(String msg) {
		super(msg);
	}
}
