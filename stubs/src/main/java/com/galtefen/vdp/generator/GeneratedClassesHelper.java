// Stand-in for the platform's generator of process classes (it generates none)
package com.galtefen.vdp.generator;

import com.galtefen.vdp.workflow.domain.WorkflowContainer;

public class GeneratedClassesHelper {

	/** no class is generated for the processes here */
	public static String getClassQualifiedName(WorkflowContainer container, int kind) {
		return null;
	}
}
