package com.galtefen.vdoc.sdk.interfaces;

public interface IProperty {

	public String getName();

	public String getLabel();

	/**
	 * The property's type code; getElementType says whether it holds users or groups.
	 */
	public int getType();

	/** the definition of a table property's rows, or null */
	public IResourceDefinition getDefinition();

	/** 2: users, 3: groups, 0 for the other types */
	public int getElementType();

	/**
	 * Whether the property holds several values rather than one.
	 */
	public boolean isCollection();

	public IList getList();

	/** the definition holding it */
	public com.galtefen.vdoc.sdk.supports.IProtocolSupport getParentContext();
}
