package com.galtefen.commons.filters;

/**
 * A condition on one property: 1 equals, 2 not equals, 14 contains, 22 starts with, 23 ends with, 24 query, 25 query without analysis.
 */
public class PropertyFilter implements Filter {

	private final String propertyName;

	private final int operator;

	private final Object value;

	/** the control of a search screen the value comes from, or null */
	private String ctrl;

	public PropertyFilter(String propertyName, int operator, Object value) {
		this.propertyName = propertyName;
		this.operator = operator;
		this.value = value;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getOperator() {
		return operator;
	}

	public String getStringValue() {
		return value == null ? "" : value.toString();
	}

	public boolean isEmpty() {
		return getStringValue().isEmpty();
	}

	public String getCtrl() {
		return ctrl;
	}

	public void setCtrl(String ctrl) {
		this.ctrl = ctrl;
	}
}
