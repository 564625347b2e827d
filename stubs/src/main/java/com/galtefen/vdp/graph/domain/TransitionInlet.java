// Stand-in for the process graph's transition inlet: the action leaving a task (the engine's action extends it)
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;

public abstract class TransitionInlet implements IDomainLocalizable {

	public abstract IStorageKey getId();

	public abstract String getName();

	/** the task it leaves */
	public abstract Task getTask();

	public abstract boolean isIgnoreMandatory();

	/** the transition it enters */
	public abstract Transition getTransition();
}
