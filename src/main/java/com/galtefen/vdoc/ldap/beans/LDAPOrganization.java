package com.galtefen.vdoc.ldap.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The LDAP entries synchronized as organizations, with the users synchronized into them.
 */
public class LDAPOrganization extends LDAPObject {

	private final List<LDAPUser> users = new ArrayList<LDAPUser>();

	public LDAPOrganization(String baseDn, String ldapFilter, int scope, boolean updateOnly) {
		super(baseDn, ldapFilter, scope, updateOnly);
	}

	public List<LDAPUser> getUsers() {
		return users;
	}
}
