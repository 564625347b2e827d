package com.galtefen.vdp.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/**
	 * Null is ignored and an IOException from close is swallowed. Unchecked exceptions still
	 * propagate.
	 */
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
