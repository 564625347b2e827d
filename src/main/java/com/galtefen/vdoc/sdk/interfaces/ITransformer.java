package com.galtefen.vdoc.sdk.interfaces;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a resource as XML and creates one from XML.
 */
public interface ITransformer {

	public void setIncludeAttachmentsContent(boolean includeAttachmentsContent);

	public void resourceToXML(IResource resource, OutputStream out) throws Exception;

	public IResource xmlToResource(InputStream in) throws Exception;
}
