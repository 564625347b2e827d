/*
 * Looks up messages of the localization.messages bundle by key and language, using the JVM default
 * locale when no language is given and the key itself when the message is missing. Every overload
 * ends in the three-argument getString; keyWhenMissing false first makes a missing key throw.
 */
package com.galtefen.vdp.localization.structures;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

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

	/**
	 * Without parameters the message comes back untouched, so quotes and braces stay as written;
	 * with them, MessageFormat fills the placeholders: "{0} files" with 3 gives "3 files".
	 */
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

	/**
	 * The configured locale.default.language, else the JVM's default language.
	 */
	public static String getDefaultLocal() {
		String language = ConfigurationHelper.getString("locale.default.language");
		return language == null ? Locale.getDefault().getLanguage() : language;
	}

	public static String getString(String key, String language) {
		return getString(key, language, new String[0]);
	}

	public static String getString(String key, Locale locale) {
		return getString(key, locale == null ? null : locale.getLanguage(), new String[0]);
	}

	public static String getString(String key, Locale locale, String[] parameters) {
		return getString(key, locale == null ? null : locale.getLanguage(), parameters);
	}

	/**
	 * @param keyWhenMissing answer the key itself when it has no message (else throw MissingResourceException)
	 */
	public static String getString(String key, String language, boolean keyWhenMissing) {
		if (!keyWhenMissing) {
			// Only for its exception: a missing key or bundle throws here, and a message that is
			// found is looked up again below.
			ResourceBundle.getBundle("localization.messages", language == null ? Locale.getDefault() : new Locale(language)).getString(key);
		}
		return getString(key, language);
	}
}
