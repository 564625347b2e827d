package com.galtefen.vdoc.sdk.utils;

import org.slf4j.LoggerFactory;

public class Logger extends com.galtefen.vdp.utils.Logger {

	protected Logger(Class<?> type) {
		super(LoggerFactory.getLogger(type));
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}
}
