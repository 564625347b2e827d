/*
 * Checks values against named rules. Only 'email' is known, and any other rule name throws
 * IllegalArgumentException instead of failing the check.
 */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.util.regex.Pattern;

/**
 * Checks values against the named rules.
 */
public class ValidatorHelper {

	private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean validate(String value, String rule) {
		if ("email".equals(rule)) {
			return value != null && EMAIL.matcher(value.trim()).matches();
		}
		throw new IllegalArgumentException("Unknown rule " + rule);
	}

	public static <T> boolean validate(T value, String... rules) {
		for (String rule : rules) {
			// Each value is checked through its toString, and an empty rule list passes.
			if (!validate(value == null ? null : value.toString(), rule)) {
				return false;
			}
		}
		return true;
	}

	public static String getValidatorErrorMessage(String rule, String language) {
		return LocalizationMap.getString("validator.error." + rule, language);
	}
}
