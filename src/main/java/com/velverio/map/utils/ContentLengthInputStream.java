package com.velverio.map.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Wraps a download stream so that available() reports the length the server declared.
 */
public class ContentLengthInputStream extends FilterInputStream {

	private final int length;

	public ContentLengthInputStream(InputStream stream, int length) {
		super(stream);
		this.length = length;
	}

	/**
	 * Always the declared length, no matter how much has already been read.
	 */
	@Override
	public int available() {
		return length;
	}
}
