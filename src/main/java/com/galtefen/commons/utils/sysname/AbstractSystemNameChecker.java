package com.galtefen.commons.utils.sysname;

import java.text.Normalizer;

/**
 * System names: letters, digits and underscores, made from a label.
 */
public abstract class AbstractSystemNameChecker {

	/**
	 * @return the label without accents, each other character than a letter or a digit replaced by an underscore
	 */
	public static String generateSysName(String label) {
		if (label == null) {
			return null;
		}
		String plain = Normalizer.normalize(label.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.replaceAll("[^A-Za-z0-9_]", "_");
	}
}
