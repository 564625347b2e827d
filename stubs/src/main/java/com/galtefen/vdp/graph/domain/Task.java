// Stand-in for the process graph's task: a step of a workflow (the engine's task extends it)
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;

public abstract class Task implements IDomainLocalizable {

	public abstract String getName();

	public abstract boolean isReminderAllowed();
}
