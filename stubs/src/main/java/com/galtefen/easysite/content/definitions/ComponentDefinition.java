// Stand-in for the site designer's component definition: the widget class of a form component and its values (property, editable, mandatory, label)
package com.galtefen.easysite.content.definitions;

import com.galtefen.vdoc.sdk.interfaces.ui.definitions.IFieldComponentDefinition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ComponentDefinition implements IFieldComponentDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	public static class Def implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String widget;

		public Def(String widget) {
			this.widget = widget;
		}

		public String getWidget() {
			return widget;
		}
	}

	private final Def def;

	private final Map<String, Object> values = new HashMap<String, Object>();

	public ComponentDefinition(String widget) {
		this.def = new Def(widget);
	}

	public Def getDef() {
		return def;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
