package com.galtefen.commons.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Folds a text for the index: lower case, without accents.
 */
public class ISOAccentRemover {

	public static String getString(String text) {
		if (text == null) {
			return null;
		}
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}
}
