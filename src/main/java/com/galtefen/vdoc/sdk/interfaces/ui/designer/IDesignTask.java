/*
 * Adds to a diagram element a name that is set or generated and a label, a position, and selection
 * through its id. beforeCompile and beforeMerge take the same context and validate flag as compile
 * and merge and answer a report. verify lists what it finds as design reports.
 */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.structs.DesignReport;
import com.galtefen.vdoc.sdk.structs.Point;

import java.util.List;

/** a task of the diagram */
public interface IDesignTask extends IDesignElement, ISelectionSupport {

	String getName();

	void setName(String name);

	String getLabel();

	void setLabel(String label);

	void setPoint(Point point);

	void generateName();

	IReport beforeCompile(IContext context, boolean validate) throws Exception;

	IReport beforeMerge(IContext context, boolean validate) throws Exception;

	List<DesignReport> verify();
}
