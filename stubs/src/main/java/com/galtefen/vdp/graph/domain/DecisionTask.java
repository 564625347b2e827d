// Stand-in for the process graph's decision task
package com.galtefen.vdp.graph.domain;

public abstract class DecisionTask extends ManualTask {

	public abstract boolean isAbortAllowed();
}
