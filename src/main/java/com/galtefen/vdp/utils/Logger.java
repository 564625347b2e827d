/*
 * Wraps an SLF4J logger named after a class or a string. Each call turns its message into text
 * with String.valueOf, so a null message logs "null", and passes any throwable on.
 */
package com.galtefen.vdp.utils;

import org.slf4j.LoggerFactory;

/**
 * The platform's logger, over SLF4J.
 */
public class Logger {

	private final org.slf4j.Logger logger;

	/**
	 * Protected, so callers go through getLogger while subclasses can still build one.
	 */
	protected Logger(Class<?> type) {
		logger = LoggerFactory.getLogger(type);
	}

	protected Logger(String name) {
		logger = LoggerFactory.getLogger(name);
	}

	/**
	 * Each call builds a new wrapper around the logger that LoggerFactory returns for the class.
	 */
	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(String.valueOf(message));
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void warn(Object message) {
		logger.warn(String.valueOf(message));
	}

	public void warn(Object message, Throwable t) {
		logger.warn(String.valueOf(message), t);
	}

	public void error(Object message) {
		logger.error(String.valueOf(message));
	}

	public void error(Object message, Throwable t) {
		logger.error(String.valueOf(message), t);
	}
}
