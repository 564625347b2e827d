// Stand-in for Aspose Words' FileFormatUtil: the Word format of a stream, read without consuming it (when it can be marked)
package com.aspose.words;

import java.io.InputStream;

public class FileFormatUtil {

	public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception {
		stream.mark(Integer.MAX_VALUE);
		byte[] bytes = stream.readAllBytes();
		stream.reset();
		if (Document.entry(bytes, "word/document.xml") != null) {
			return new FileFormatInfo(20);
		}
		byte[] mimetype = Document.entry(bytes, "mimetype");
		if (mimetype != null && new String(mimetype, "UTF-8").equals("application/vnd.oasis.opendocument.text")) {
			return new FileFormatInfo(50);
		}
		try {
			new Document(new java.io.ByteArrayInputStream(bytes));
			return new FileFormatInfo(10);
		} catch (Exception e) {
			return new FileFormatInfo(255);
		}
	}
}
