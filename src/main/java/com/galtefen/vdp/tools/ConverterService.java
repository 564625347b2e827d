package com.galtefen.vdp.tools;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes values as a user reads them.
 */
public class ConverterService {

	/** the date in the user's language: style 0 the date, 1 the date and time */
	public static String convert(Date date, IFormatService format, int style) {
		if (date == null) {
			return "";
		}
		Locale locale = new Locale(format == null ? "en" : format.getLanguage());
		return (style == 1 ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale) : DateFormat.getDateInstance(DateFormat.SHORT, locale))
				.format(date);
	}

	/** a user by his full name, any other value as its text */
	public static String convert(Object value, IFormatService format) {
		if (value instanceof IUser) {
			return ((IUser) value).getFullName();
		}
		return value == null ? "" : value.toString();
	}
}
