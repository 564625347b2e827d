// Stand-in for Aspose Words' ImageFieldMergingArgs: the image field, its value, and the image stream to insert
package com.aspose.words;

import java.io.InputStream;

public class ImageFieldMergingArgs {

	private final String fieldName;

	private final Object fieldValue;

	private InputStream imageStream;

	ImageFieldMergingArgs(String fieldName, Object fieldValue) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public InputStream getImageStream() {
		return imageStream;
	}

	public void setImageStream(InputStream imageStream) {
		this.imageStream = imageStream;
	}
}
