package com.galtefen.vdoc.sdk.interfaces;

public interface IProperty {

	public String getName();

	public String getLabel();

	public int getType();

	/** the definition of a table property's rows, or null */
	public IResourceDefinition getDefinition();
}
