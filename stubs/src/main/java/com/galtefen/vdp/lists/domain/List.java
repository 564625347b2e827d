// Stand-in for the process engine's list of choices (type 800: values with a label per language)
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdoc.sdk.interfaces.IList;

import java.util.HashMap;
import java.util.Map;

public class List implements IList {

	private final int type;

	private final Map<String, String> labels = new HashMap<String, String>();

	public List(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Object getNativeObject() {
		return this;
	}

	public void setValueLabel(String value, String language, String label) {
		labels.put(value + "/" + language, label);
	}

	/** the label of the value in the language, or the value itself */
	public String getValueLabel(String value, String language, boolean useDefault) {
		String label = labels.get(value + "/" + language);
		return label == null && useDefault ? value : label;
	}
}
