// Stand-in for the SDK's controller of a search index: the module and the index engine it was asked for
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IIndexController;
import com.galtefen.vdoc.sdk.modules.IModule;

public class IndexController implements IIndexController {

	private final IModule module;

	private final String indexEngineId;

	public IndexController(IModule module, String indexEngineId) {
		this.module = module;
		this.indexEngineId = indexEngineId;
	}

	public String getIndexEngineId() {
		return indexEngineId;
	}
}
