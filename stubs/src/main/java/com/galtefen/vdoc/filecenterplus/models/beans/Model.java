// Stand-in for FileCenter Plus's document model (a template documents are created from)
package com.galtefen.vdoc.filecenterplus.models.beans;

public class Model {

	private final String name;

	private final String label;

	public Model(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
