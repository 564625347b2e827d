package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import java.util.Collection;

/**
 * The definition of a resource: its properties, looked up by name or listed together.
 */
public interface IResourceDefinition extends IProtocolSupport {

	public IStorageKey getId();

	public String getName();

	public IModule getModule();

	/** @return the properties, of the type the caller names */
	public <T extends IProperty> Collection<T> getProperties();

	/**
	 * One property by name; getProperties gives all of them, typed as the caller names.
	 */
	public IProperty getProperty(String name);
}
