/*
 * Contract for writing a resource's header, history and body into XML elements, and for reading
 * its history back on import.
 */
package com.galtefen.vdoc.core.helpers.transformer;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IResource;

import java.util.Map;

import org.w3c.dom.Element;

public interface InternalResourceTransformer {

	public void importHistory(IResource resource, Element element) throws WorkflowModuleException;

	public void buildXMLHeader(Element parent, IResource resource) throws Exception;

	public void buildXMLHistory(Element parent, IResource resource);

	public void buildXMLBody(Element parent, IResource resource, Map<String, String> labels) throws Exception;

	/**
	 * Sets whether the export also covers storage resources.
	 */
	public void setIncludeStorageResources(boolean includeStorageResources);
}
