package com.galtefen.vdp.utils;

import org.slf4j.LoggerFactory;

/**
 * The platform's logger, written through slf4j.
 */
public class Logger {

	private final org.slf4j.Logger logger;

	private Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(LoggerFactory.getLogger(type));
	}
}
