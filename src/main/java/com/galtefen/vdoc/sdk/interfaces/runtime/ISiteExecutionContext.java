package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.util.Map;

/**
 * The execution context of a site page: the plugin it shows and what the plugin hands over to the screen it opens.
 */
public interface ISiteExecutionContext extends IExecutionContext {

	public interface IPlugin {

		public String getURI();
	}

	public IPlugin getPlugin();

	public Map<String, Object> getPluginContext();
}
