package com.galtefen.vdoc.core.configuration;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.modules.IModule;

public class SDKConfiguration implements IConfiguration {

	private final IModule module;

	public SDKConfiguration(Object a, Object b, Object c, IModule module) {
		this.module = module;
	}
}
