package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.security.interfaces.Securable;

import java.security.SecureRandom;
import java.util.HexFormat;

public class SecurityUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @return a new random key of 32 bytes in hexadecimal
	 */
	public static String generateAuthenticationKey() {
		byte[] key = new byte[32];
		RANDOM.nextBytes(key);
		return HexFormat.of().formatHex(key);
	}

	/**
	 * Sets the object's path: its parent's path (none at the root), then the object's own segment and a slash.
	 * 
	 * @return the new path
	 */
	public static String calculateSecurityPath(Securable securable) {
		Securable parent = securable.getSecurityParent();
		String securityPath = (parent == null ? "" : parent.getSecurityPath()) + securable.getSecuritySegment() + "/";
		securable.setSecurityPath(securityPath);
		return securityPath;
	}
}
