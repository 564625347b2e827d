package com.galtefen.vdp.exceptions;

public class ExceptionUtils {

	/** the first throwable of the type in the chain of causes, or null */
	public static Throwable find(Throwable e, Class<?> type) {
		for (Throwable cause = e; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			if (type.isInstance(cause)) {
				return cause;
			}
		}
		return null;
	}
}
