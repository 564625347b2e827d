package com.galtefen.commons.utils;

public class MISCUtils {

	/**
	 * @return the message of an error that stops the application
	 */
	public static String getStoppingApplicationErrorMessage(String message) {
		return "The application is stopping: " + message;
	}
}
