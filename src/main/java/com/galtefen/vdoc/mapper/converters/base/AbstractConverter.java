package com.galtefen.vdoc.mapper.converters.base;

import com.galtefen.vdp.resource.domain.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts the values of a property between the domain and the REST answers; a multi-valued value is converted value
 * by value.
 */
public abstract class AbstractConverter {

	public Object convertToDTO(Property property, Object value) {
		if (value instanceof Collection) {
			List<Object> values = new ArrayList<Object>();
			for (Object item : (Collection<?>) value) {
				values.add(toDTO(property, item));
			}
			return values;
		}
		return toDTO(property, value);
	}

	public Object convertFromDTO(Property property, Object value) {
		if (value instanceof Collection) {
			List<Object> values = new ArrayList<Object>();
			for (Object item : (Collection<?>) value) {
				values.add(fromDTO(property, item));
			}
			return values;
		}
		return fromDTO(property, value);
	}

	protected abstract Object toDTO(Property property, Object value);

	protected abstract Object fromDTO(Property property, Object value);
}
