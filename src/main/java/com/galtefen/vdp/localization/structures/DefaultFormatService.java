/*
 * Holds a locale and a time zone behind IFormatService, built only through the two fromLocale
 * factories.
 */
package com.galtefen.vdp.localization.structures;

import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats for a language and a time zone.
 */
public class DefaultFormatService implements IFormatService {

	private final Locale locale;

	private final TimeZone timeZone;

	private DefaultFormatService(Locale locale, TimeZone timeZone) {
		this.locale = locale;
		this.timeZone = timeZone;
	}

	/**
	 * A bare language code such as fr gives a locale with no country.
	 */
	public static DefaultFormatService fromLocale(String language, TimeZone timeZone) {
		return new DefaultFormatService(new Locale(language), timeZone);
	}

	public static DefaultFormatService fromLocale(Locale locale, TimeZone timeZone) {
		return new DefaultFormatService(locale, timeZone);
	}

	/**
	 * Only the language part: an fr_FR locale answers fr.
	 */
	public String getLanguage() {
		return locale.getLanguage();
	}
}
