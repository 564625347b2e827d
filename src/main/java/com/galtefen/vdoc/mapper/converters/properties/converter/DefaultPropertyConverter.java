/*
 * Identity converter and base of the property converters: AbstractConverter splits collections
 * item by item, and these hooks return each item unchanged, null included.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdoc.mapper.converters.base.AbstractConverter;
import com.galtefen.vdp.resource.domain.Property;

/**
 * Passes the values as they are.
 */
public class DefaultPropertyConverter extends AbstractConverter {

	@Override
	protected Object toDTO(Property property, Object value) {
		return value;
	}

	@Override
	protected Object fromDTO(Property property, Object value) {
		return value;
	}
}
