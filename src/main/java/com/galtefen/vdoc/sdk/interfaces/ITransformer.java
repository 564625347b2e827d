/*
 * Converts resources to and from XML streams. Reading either builds a resource or is given one to
 * work on. Writing covers either all of a resource or only the chosen columns. The include and
 * guid setters store options on the transformer, so they must be called before the conversions
 * they should affect. The same applies to the critical-error setter.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface ITransformer {

	public IResource xmlToResource(InputStream inputStream) throws IOException;

	public IResource xmlToResource(IResource resource, InputStream inputStream) throws IOException;

	public void resourceToXML(IResource resource, OutputStream outputStream) throws IOException;

	public void resourceToXML(IResource resource, Collection columns, OutputStream outputStream) throws IOException;

	public void setIncludeAttachmentsContent(boolean includeAttachmentsContent);

	public void setIncludeLabels(boolean includeLabels);

	public void setIncludeLinkedResources(boolean includeLinkedResources);

	public void setIncludeLinkedWorkflowInstances(boolean includeLinkedWorkflowInstances);

	public void useGuid(boolean generateGuid);

	public void setIncludeStorageResources(boolean includeStorageResources);

	public void setStopExecutionOnCriticalError(boolean stopExecutionOnCriticalError);
}
