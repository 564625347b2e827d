/*
 * Writes a single task instance as XML to the given output stream.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;

public interface ITaskInstanceTransformer {

	public void taskInstanceToXML(ITaskInstance taskInstance, OutputStream outputStream) throws Exception;
}
