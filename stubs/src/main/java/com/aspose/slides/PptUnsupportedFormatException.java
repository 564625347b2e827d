// Stand-in for Aspose Slides' PptUnsupportedFormatException: a stream that is no presentation
package com.aspose.slides;

public class PptUnsupportedFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public PptUnsupportedFormatException(String message) {
		super(message);
	}
}
