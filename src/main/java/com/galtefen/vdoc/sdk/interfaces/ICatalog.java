package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

public interface ICatalog extends IProtocolSupport, ISecuritySupport {

	public IStorageKey getId();

	public String getName();

	/**
	 * The type IWorkflowModule.getCatalog(IContext, String, int) looks catalogs up by, along with
	 * the name.
	 */
	public int getType();

	public String getLabel();

	/** a catalog of the platform itself (sys_…), which users do not work with */
	public boolean isSystem();

	public com.galtefen.vdoc.project.domain.Project getProject();

	public IConfiguration getConfiguration();
}
