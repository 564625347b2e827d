package com.galtefen.vdoc.sdk.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Copies the stream; an error stops the copy silently.
	 */
	public static void CopySafe(InputStream in, OutputStream out) {
		try {
			in.transferTo(out);
		} catch (IOException e) {
			// the copy stops where the stream failed
		}
	}

	public static void CloseSafe(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// already closed or broken: nothing left to release
			}
		}
	}
}
