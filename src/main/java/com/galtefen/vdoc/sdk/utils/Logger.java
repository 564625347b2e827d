package com.galtefen.vdoc.sdk.utils;

public class Logger extends com.galtefen.vdp.utils.Logger {

	protected Logger(Class<?> type) {
		super(type);
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}
}
