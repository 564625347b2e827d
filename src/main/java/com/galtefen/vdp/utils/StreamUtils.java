package com.galtefen.vdp.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static void CloseSafe(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// nothing left to do with it
		}
	}

	public static void CopySafe(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
