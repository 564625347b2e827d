// Stand-in for the process engine's base of the properties: their label in a language (one label is kept)
package com.galtefen.vdp.resource.domain;

public abstract class BaseProperty {

	public abstract String getLabel();

	public String getLabel(String language) {
		return getLabel();
	}
}
