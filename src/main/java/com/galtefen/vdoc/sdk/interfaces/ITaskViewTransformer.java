/*
 * Writes the tasks of a view, limited to the given columns, as XML to a stream.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;
import java.util.List;

public interface ITaskViewTransformer {

	public void tasksToXML(IContext context, int viewId, List columns, OutputStream outputStream) throws Exception;
}
