package com.galtefen.security;

import com.galtefen.security.principals.SysAdminPrincipal;

import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;

import javax.security.auth.Subject;

/**
 * Permission checks of a JAAS subject: the sysadmin may do all, the others what the security policy grants to
 * their principals.
 */
public class SecurityTools {

	public static boolean hasPermission(Subject subject, Permission permission) {
		if (!subject.getPrincipals(SysAdminPrincipal.class).isEmpty()) {
			return true;
		}
		Principal[] principals = subject.getPrincipals().toArray(new Principal[0]);
		return Policy.getPolicy().implies(new ProtectionDomain(null, null, null, principals), permission);
	}
}
