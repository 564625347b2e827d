// Stand-in for Aspose Words' UnsupportedFileFormatException: a stream that is no Word document
package com.aspose.words;

public class UnsupportedFileFormatException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public UnsupportedFileFormatException(String message) {
		super(message);
	}
}
