package com.galtefen.commons.utils.sysname;

import java.text.Normalizer;

/**
 * System names made from labels.
 */
public class DefaultPortalSystemNameChecker {

	/**
	 * @return the label without accents, with letters, digits and underscores only, after the prefix
	 */
	public String generateSysName(String label, String prefix) {
		String name = Normalizer.normalize(label == null ? "" : label, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.replaceAll("[^A-Za-z0-9]+", "_");
		return prefix + "_" + name;
	}
}
