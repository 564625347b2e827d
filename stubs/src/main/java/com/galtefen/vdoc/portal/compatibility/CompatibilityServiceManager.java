// Stand-in for the platform's bridge to the legacy JDO store.
package com.galtefen.vdoc.portal.compatibility;

public class CompatibilityServiceManager {

	private static final JdoUserCompatibilityService JDO_USER_COMPATIBILITY_SERVICE = new JdoUserCompatibilityService();

	public static JdoUserCompatibilityService getJdoUserCompatibilityService() {
		return JDO_USER_COMPATIBILITY_SERVICE;
	}
}
