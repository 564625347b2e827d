/*
 * Turns Date values into instant text for the REST answers and parses such text back into a Date.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdp.resource.domain.Property;

import java.time.Instant;
import java.util.Date;

/**
 * Dates as ISO-8601 instants.
 */
public class DatePropertyConverter extends DefaultPropertyConverter {

	@Override
	protected Object toDTO(Property property, Object value) {
		return value instanceof Date ? ((Date) value).toInstant().toString() : value;
	}

	@Override
	protected Object fromDTO(Property property, Object value) {
		// Any value is read through String.valueOf, so text that Instant.parse rejects throws
		// DateTimeParseException.
		return value == null ? null : Date.from(Instant.parse(String.valueOf(value)));
	}
}
