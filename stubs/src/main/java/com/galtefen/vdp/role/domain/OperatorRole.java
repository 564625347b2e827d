// Stand-in for the platform's process role: the users that operate it in a catalog.
package com.galtefen.vdp.role.domain;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class OperatorRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String label;

	private final Catalog catalog;

	private final Collection<User> members = new ArrayList<User>();

	public OperatorRole(String label, Catalog catalog) {
		this.label = label;
		this.catalog = catalog;
	}

	public String getLabel() {
		return label;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public Collection<User> getMembers() {
		return members;
	}

	/**
	 * @return the members, the role having no sub-roles here
	 */
	public Collection<User> getAllMembers() {
		return members;
	}
}
