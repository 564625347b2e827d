// Stand-in for the UI framework's document: the fields of a screen by name, and their values
package com.galtefen.vdp.ui.framework.document;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, AbstractField> fields = new LinkedHashMap<String, AbstractField>();

	public AbstractField addField(String name, Object value) {
		AbstractField field = new AbstractField();
		field.init(this, name);
		field.value = value;
		fields.put(name, field);
		return field;
	}

	public AbstractField getAbstractFieldByName(String name) {
		return fields.get(name);
	}

	public Object getValue(String name) {
		AbstractField field = fields.get(name);
		return field == null ? null : field.getValue();
	}
}
