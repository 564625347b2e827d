package com.galtefen.vdp.localization.structures;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The static strings of the platform, by language: classpath files localization/<language>.properties. An entry
 * missing in the language is read in the default language; an entry missing there too stands for itself.
 */
public class LocalizationMap {

	private static final Map<String, Properties> LANGUAGES = new ConcurrentHashMap<>();

	public static String getDefaultLocal() {
		String language = ConfigurationHelper.getString("locale.default.language");
		return language == null ? Locale.getDefault().getLanguage() : language;
	}

	public static String getString(String entryID) {
		return getString(entryID, getDefaultLocal());
	}

	public static String getString(String entryID, String language) {
		String value = strings(language == null ? getDefaultLocal() : language).getProperty(entryID);
		if (value == null) {
			value = strings(getDefaultLocal()).getProperty(entryID, entryID);
		}
		return value;
	}

	public static String getString(String entryID, Locale locale) {
		return getString(entryID, locale == null ? null : locale.getLanguage());
	}

	/**
	 * @return the entry with %1, %2... replaced by the arguments
	 */
	public static String getString(String entryID, Locale locale, String[] args) {
		String value = getString(entryID, locale);
		for (int i = 0; i < args.length; i++) {
			value = value.replace("%" + (i + 1), args[i] == null ? "<null>" : args[i]);
		}
		return value;
	}

	private static Properties strings(String language) {
		return LANGUAGES.computeIfAbsent(language, l -> {
			Properties properties = new Properties();
			try (InputStream in = LocalizationMap.class.getResourceAsStream("/localization/" + l + ".properties")) {
				if (in != null) {
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				throw new IllegalStateException("Unreadable static strings of " + l, e);
			}
			return properties;
		});
	}
}
