package com.galtefen.vdoc.sdk.utils;

/**
 * The SDK's logger: the platform's.
 */
public class Logger extends com.galtefen.vdp.utils.Logger {

	private Logger(Class<?> type) {
		super(type);
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}
}
