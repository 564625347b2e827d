package com.galtefen.security.jdo.beans;

/**
 * Permission paths of the legacy JDO store.
 */
public class Permission {

	/**
	 * @return the security path of a JDO object: its id
	 */
	public static String computePath(Object nativeObject) {
		return String.valueOf(nativeObject);
	}
}
