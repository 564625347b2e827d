/*
 * XStream reads the body element into this bean, making each string child one Value whose name and
 * value come from that element's attributes.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Values of a file's resource definition: &lt;body&gt;&lt;string name="" value=""/&gt;...&lt;/body&gt;
 */
public class Body {

	/**
	 * Implicit collection: each string element sits directly under body, with no wrapping list
	 * element.
	 */
	@XStreamImplicit(itemFieldName = "string")
	private List<Value> definitionElements;

	public List<Value> getDefinitionElements() {
		return definitionElements;
	}

	@XStreamAlias("string")
	public static class Value {

		@XStreamAsAttribute
		private String name;

		@XStreamAsAttribute
		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
