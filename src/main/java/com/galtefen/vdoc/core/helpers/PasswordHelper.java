package com.galtefen.vdoc.core.helpers;

import java.security.SecureRandom;

/**
 * Passwords of the directory's users.
 */
public class PasswordHelper {

	private static final String CHARACTERS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @return a random password of 12 letters and digits
	 */
	public static String generatePassword() {
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			password.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return password.toString();
	}
}
