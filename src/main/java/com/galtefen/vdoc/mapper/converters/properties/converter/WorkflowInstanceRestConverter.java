/*
 * Property converter whose constructor takes a workflow instance mapper and manager; conversion is
 * inherited, so values pass through unchanged.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdoc.mapper.WorkflowInstanceMapper;
import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;

public class WorkflowInstanceRestConverter extends DefaultPropertyConverter {

	public WorkflowInstanceRestConverter(WorkflowInstanceMapper workflowInstanceMapper, WorkflowManagerLocal workflowManager) {
	}
}
