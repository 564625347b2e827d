package com.galtefen.vdp.utils;

import org.slf4j.LoggerFactory;

/**
 * The platform's logger, written through slf4j.
 */
public class Logger {

	private final org.slf4j.Logger logger;

	protected Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(LoggerFactory.getLogger(type));
	}

	public void debug(Object message) {
		logger.debug(String.valueOf(message));
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void error(Object message) {
		logger.error(String.valueOf(message));
	}

	public void error(Object message, Throwable t) {
		logger.error(String.valueOf(message), t);
	}
}
