/*
 * Checked exception whose message comes from the constructor's msg argument.
 */
package com.velverio.map.socket.exception;

public class JCRemoteErrException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public JCRemoteErrException(int ret, String msg) {
		super(msg);
	}

}
