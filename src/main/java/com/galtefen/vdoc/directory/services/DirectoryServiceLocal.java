package com.galtefen.vdoc.directory.services;

import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;

public interface DirectoryServiceLocal {

	/**
	 * @return the organizations the context's user sees
	 */
	List<Organization> getOrganizations(IContext context);
}
