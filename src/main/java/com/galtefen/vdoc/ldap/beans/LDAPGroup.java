package com.galtefen.vdoc.ldap.beans;

/**
 * The LDAP entries synchronized as groups.
 */
public class LDAPGroup extends LDAPObject {

	public LDAPGroup(String baseDn, String ldapFilter, int scope, boolean updateOnly) {
		super(baseDn, ldapFilter, scope, updateOnly);
	}
}
