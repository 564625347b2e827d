package com.galtefen.vdoc.ldap.beans;

/**
 * The LDAP entries synchronized as users.
 */
public class LDAPUser extends LDAPObject {

	public LDAPUser(String baseDn, String ldapFilter, int scope, boolean updateOnly) {
		super(baseDn, ldapFilter, scope, updateOnly);
	}
}
