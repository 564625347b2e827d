package com.galtefen.vdoc.core.helpers;

/**
 * Settings of the quotas.
 */
public class QuotaHelper {

	/**
	 * @return true when only the users allowed to connect count in the user quotas
	 */
	public static boolean isActiveUserProtection() {
		return ConfigurationHelper.getBoolean("com.galtefen.vdoc.quota.activeUserProtection", false);
	}
}
