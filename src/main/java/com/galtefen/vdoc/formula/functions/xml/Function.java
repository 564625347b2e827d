/*
 * XStream-mapped declaration of a formula function: the attributes of a function element fill the
 * fields, and its argument child elements fill the list. It has no setters, so every value comes
 * from deserialization.
 */
package com.galtefen.vdoc.formula.functions.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The declaration of a formula function: <function name="" label="" class="" ...><argument .../></function>
 */
@XStreamAlias("function")
public class Function {

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String label;

	@XStreamAsAttribute
	private String description;

	/**
	 * The XML attribute is named class, which is a Java keyword, so the field takes another name
	 * and the alias maps it.
	 */
	@XStreamAsAttribute
	@XStreamAlias("class")
	private String clazz;

	@XStreamAsAttribute
	private String returnTypeLabel;

	/**
	 * This is an implicit collection: each argument child becomes one list entry, with no wrapping
	 * element.
	 */
	@XStreamImplicit(itemFieldName = "argument")
	private List<Argument> argument;

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getClazz() {
		return clazz;
	}

	public String getReturnTypeLabel() {
		return returnTypeLabel;
	}

	public List<Argument> getArgument() {
		return argument;
	}
}
