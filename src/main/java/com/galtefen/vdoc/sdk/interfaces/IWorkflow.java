package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public interface IWorkflow extends IProtocolSupport, ISecuritySupport {

	public IStorageKey getId();

	public String getName();

	public ICatalog getCatalog();

	public String getVersionNumber();

	/** the version's life cycle status (1 to 4: the versions a user may still meet) */
	public int getLifeCycleStatus();

	/** the steps its users fulfil */
	public java.util.Collection<? extends ITask> getManualTasks();
}
