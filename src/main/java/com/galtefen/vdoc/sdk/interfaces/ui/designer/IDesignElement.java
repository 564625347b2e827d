/*
 * Declares what every diagram element shares: an id and a unique name, a persistence check and a
 * dirty flag, and saving into a DOM element. It can also render to a writable and be deleted under
 * a context. Compile and merge both take a context and a validate flag and answer a report.
 */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;

import org.w3c.dom.Element;

/** an element of a process diagram: kept as XML, drawn, compiled into the workflow */
public interface IDesignElement {

	String getId();

	String getUniqueName();

	boolean isPersistent();

	void setDirty(boolean dirty);

	void save(Element element, boolean useLongSuffix) throws IOException;

	IWritable render() throws RenderException;

	IReport compile(IContext context, boolean validate) throws Exception;

	IReport merge(IContext context, boolean validate) throws Exception;

	void delete(IContext context);
}
