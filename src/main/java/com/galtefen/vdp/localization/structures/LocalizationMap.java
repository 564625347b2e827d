package com.galtefen.vdp.localization.structures;

import java.util.Locale;

public class LocalizationMap {

	public static String getDefaultLocal() {
		return Locale.getDefault().getLanguage();
	}

	public static String getString(String entryID, String language) {
		return entryID;
	}

	public static String getString(String entryID, Locale locale) {
		return entryID;
	}

	public static String getString(String entryID, Locale locale, String[] arguments) {
		return entryID;
	}
}
