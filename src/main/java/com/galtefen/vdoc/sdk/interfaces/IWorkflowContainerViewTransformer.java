/*
 * Writes the workflow containers of a view as XML to a stream.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;

public interface IWorkflowContainerViewTransformer {

	public void workflowContainersToXML(IContext context, int viewId, OutputStream outputStream) throws Exception;
}
