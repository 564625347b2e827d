/*
 * Sends values out unchanged and reads incoming ones as float through the BigDecimal of their
 * text: "2.50" gives 2.5f, and non-numeric text throws NumberFormatException.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdp.resource.domain.Property;

import java.math.BigDecimal;

public class FloatPropertyConverter extends DefaultPropertyConverter {

	@Override
	protected Object fromDTO(Property property, Object value) {
		return value == null ? null : new BigDecimal(String.valueOf(value)).floatValue();
	}
}
