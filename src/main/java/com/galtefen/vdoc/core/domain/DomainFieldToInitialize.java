package com.galtefen.vdoc.core.domain;

/**
 * A field of the domain objects a query returns whose value the caller already holds.
 */
public class DomainFieldToInitialize {

	private final String fieldName;

	private final Class<?> fieldType;

	private final Object value;

	/**
	 * All three values are fixed at construction; value is stored as passed, null included.
	 */
	public DomainFieldToInitialize(String fieldName, Class<?> fieldType, Object value) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Class<?> getFieldType() {
		return fieldType;
	}

	public Object getValue() {
		return value;
	}
}
