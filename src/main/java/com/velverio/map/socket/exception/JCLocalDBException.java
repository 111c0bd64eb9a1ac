/*
 * Checked exception that carries a message and, through the two-argument constructor, the
 * underlying cause.
 */
package com.velverio.map.socket.exception;

public class JCLocalDBException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public JCLocalDBException(String msg, Exception e) {
		super(msg, e);
	}
	
	public JCLocalDBException(String msg) {
		super(msg);
	}
}
