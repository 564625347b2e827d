package com.galtefen.vdoc.core.helpers;

/**
 * The limits granted by the licence. No licence ships with the platform and none can be checked here, so it answers
 * as unlicensed: no user, no document space.
 */
public class LicenseHelper {

	/**
	 * @return the number of users the licence grants
	 */
	public static long getMaxUsers() {
		// Constant; nothing is read, so every caller sees a zero limit.
		return 0;
	}

	/**
	 * @return the document space (MB) the licence grants
	 */
	public static long getMaxDocumentsSpacesSize() {
		// Likewise constant zero.
		return 0;
	}
}
