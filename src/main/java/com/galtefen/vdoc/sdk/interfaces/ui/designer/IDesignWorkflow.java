/*
 * Gives the workflow behind the diagram and one factory method for each kind of element it can
 * hold. createDesignLink is the only factory that takes arguments: the output connection point the
 * link leaves and the input one it reaches. Both manual task factories answer IDesignManualTask.
 */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import com.galtefen.vdoc.sdk.interfaces.IWorkflow;

/** the diagram of a workflow and the elements it creates */
public interface IDesignWorkflow extends IDesignElement {

	IWorkflow getWorkflow();

	IDesignStartTask createDesignStartTask();

	IDesignAbortTask createDesignAbortTask();

	IDesignTest createDesignTest();

	IDesignManualTask createDesignManualTask();

	IDesignManualTask createDesignApplicationManualTask();

	IDesignEmbeddedWorkflowTask createDesignEmbeddedWorkflowTask();

	IDesignAnnotation createDesignAnnotation();

	IDesignTreatmentGroupTask createDesignTreatmentGroupTask();

	IDesignEndTask createDesignEndTask();

	IDesignParallel createDesignParallel();

	IDesignAndJoin createDesignAndJoin();

	IDesignLink createDesignLink(OutputConnectionPoint outputConnectionPoint, InputConnectionPoint inputConnectionPoint);
}
