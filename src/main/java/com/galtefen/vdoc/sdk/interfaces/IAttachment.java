/*
 * An attachment's name, size, URI and content. The default methods buffer the whole content in
 * memory through getContent(OutputStream).
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IAttachment {

	public String getName();

	public String getShortName();

	public long getSize();

	public String getURI();

	public void getContent(File file) throws IOException;

	public void getContent(OutputStream out);

	public Object getNativeObject();

	/**
	 * Both defaults copy the full content into a byte array, so a large attachment takes its full
	 * size in memory.
	 */
	public default byte[] getContent() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getContent(out);
		return out.toByteArray();
	}

	/**
	 * The stream reads from that in-memory copy, not from the source.
	 */
	public default InputStream getInputStream() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getContent(out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
