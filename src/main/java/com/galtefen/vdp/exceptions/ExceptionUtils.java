package com.galtefen.vdp.exceptions;

public class ExceptionUtils {

	/**
	 * @return the exception or the first of its causes that is of the type, null for none
	 */
	public static Throwable find(Throwable exception, Class<? extends Throwable> type) {
		for (Throwable cause = exception; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			if (type.isInstance(cause)) {
				return cause;
			}
		}
		return null;
	}
}
