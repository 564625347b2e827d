package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a task running another workflow */
public interface IDesignEmbeddedWorkflowTask extends IDesignTask, IDesignActionContainer {
}
