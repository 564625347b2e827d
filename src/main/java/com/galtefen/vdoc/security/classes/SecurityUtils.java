package com.galtefen.vdoc.security.classes;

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
}
