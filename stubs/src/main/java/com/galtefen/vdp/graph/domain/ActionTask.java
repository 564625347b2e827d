// Stand-in for the process graph's action task: a manual step ended by one of its actions
package com.galtefen.vdp.graph.domain;

public abstract class ActionTask extends ManualTask {

	public abstract boolean isAbortAllowed();
}
