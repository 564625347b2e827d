package com.galtefen.vdp.localization.structures;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The platform's messages (localization/messages*.properties); a key without a message is answered as it is.
 */
public class LocalizationMap {

	public static String getString(String key) {
		return getString(key, Locale.getDefault().getLanguage(), new String[0]);
	}

	public static String getString(String key, String language, String[] parameters) {
		String message;
		try {
			message = ResourceBundle.getBundle("localization.messages",
					language == null ? Locale.getDefault() : new Locale(language)).getString(key);
		} catch (MissingResourceException e) {
			message = key;
		}
		return parameters == null || parameters.length == 0 ? message : MessageFormat.format(message, (Object[]) parameters);
	}
}
