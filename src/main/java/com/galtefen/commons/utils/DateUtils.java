package com.galtefen.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates of the XML exchanges, as ISO 8601 with the time zone.
 */
public class DateUtils {

	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static String dateToString(Date date) {
		return date == null ? "" : new SimpleDateFormat(FORMAT).format(date);
	}

	public static Date parseDate(String date) {
		if (date == null || date.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT).parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + date, e);
		}
	}

	/**
	 * @return the time between the two instants (milliseconds), as "1h 2m 3s 45ms"
	 */
	public static String formatPeriod(long start, long end) {
		long millis = end - start;
		return millis / 3600000 + "h " + millis / 60000 % 60 + "m " + millis / 1000 % 60 + "s " + millis % 1000 + "ms";
	}
}
