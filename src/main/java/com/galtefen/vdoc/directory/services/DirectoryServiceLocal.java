package com.galtefen.vdoc.directory.services;

import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.List;

public interface DirectoryServiceLocal {

	/**
	 * @return the organizations the context's user sees
	 */
	List<Organization> getOrganizations(IContext context);

	List<Localization> getLocalizations(IContext context);

	/**
	 * @return the group of the label in the organization, null for none
	 */
	Group getGroupByLabel(IContext context, String label, Organization organization);

	/**
	 * @return the group whose name in lower case is the one given, in the organization (null for none)
	 */
	Group getGroupByNameLowerCase(IContext context, String name, Organization organization);

	User getUserByLogin(IContext context, String login);
}
