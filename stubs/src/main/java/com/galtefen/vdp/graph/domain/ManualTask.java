// Stand-in for the process graph's manual task: a step people fulfil
package com.galtefen.vdp.graph.domain;

public abstract class ManualTask extends Task {

	public abstract boolean isDelegationAllowed();

	/** the action taken at the task's delay */
	public abstract TransitionInlet getDelayAction();
}
