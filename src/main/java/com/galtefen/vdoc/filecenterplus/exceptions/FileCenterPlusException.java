/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.galtefen.vdoc.filecenterplus.exceptions;

public class FileCenterPlusException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileCenterPlusException(String message) {
		super(message);
	}
}
