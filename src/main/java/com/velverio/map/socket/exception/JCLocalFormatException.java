/*
 * Checked exception holding a message and, when given, the exception that caused it.
 */
package com.velverio.map.socket.exception;

public class JCLocalFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public JCLocalFormatException(String msg, Exception e) {
		super(msg, e);
	}
	
	public JCLocalFormatException(String msg) {
		super(msg);
	}
}
