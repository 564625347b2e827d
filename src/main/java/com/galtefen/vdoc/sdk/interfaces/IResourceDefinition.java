package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import java.util.Collection;

public interface IResourceDefinition extends IProtocolSupport {

	public IStorageKey getId();

	public String getName();

	public IModule getModule();

	public Collection getProperties();

	public IProperty getProperty(String name);
}
