package com.galtefen.vdoc.formula.functions.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * The declaration of an argument of a formula function, by its index in the method 'execute'.
 */
@XStreamAlias("argument")
public class Argument {

	@XStreamAsAttribute
	private Integer index;

	@XStreamAsAttribute
	private String label;

	@XStreamAsAttribute
	private String description;

	@XStreamAsAttribute
	private String defaultValue;

	public Integer getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
