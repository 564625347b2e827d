package com.galtefen.vdoc.core.helpers.transformer;

import com.galtefen.vdoc.core.helpers.TransformerHelper.ITransformerImportContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;
import com.galtefen.vdp.resource.domain.Resource;

/**
 * What an import of a process resource keeps while it reads the fields: the resource, the parent instance of the
 * linked instances, the protocol-URI cache.
 */
public class ProcessTransformerImportContext implements ITransformerImportContext {

	private final Resource resource;

	private IWorkflowInstance parentWorkflowInstance;

	private ResourceProtocolURICache cache;

	public ProcessTransformerImportContext(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	public IWorkflowInstance getParentWorkflowInstance() {
		return parentWorkflowInstance;
	}

	public void setParentWorkflowInstance(IWorkflowInstance parentWorkflowInstance) {
		this.parentWorkflowInstance = parentWorkflowInstance;
	}

	public void setCache(ResourceProtocolURICache cache) {
		this.cache = cache;
	}

	public boolean useProtocolURICache() {
		return cache != null;
	}

	public Object setProtocolURIToCache(String name, String protocolUri) {
		return cache.put(name, protocolUri);
	}

	public void startCollection(String name) {
	}

	/** null: the values read stay the collection */
	public Object endCollection() {
		return null;
	}
}
