// Stand-in for the UI framework's option of a list
package com.galtefen.vdp.ui.framework.widgets.list;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import java.io.Serializable;

public class Option implements IOptionList.IOption, Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	private final String label;

	public Option(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public Object getKey() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
