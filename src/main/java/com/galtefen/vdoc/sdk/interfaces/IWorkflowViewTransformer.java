/*
 * Writes the workflows of a view as XML to a stream.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;

public interface IWorkflowViewTransformer {

	public void workflowsToXML(IContext context, int viewId, OutputStream outputStream) throws Exception;
}
