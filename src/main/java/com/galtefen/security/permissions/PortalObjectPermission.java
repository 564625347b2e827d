/*
 * A java.security.Permission named after a class, carrying a comma-separated list of actions and a
 * flag for whether it covers instances. implies grants a request only when the names match, every
 * requested action is among the granted ones, and an instance-level request is met only by a
 * permission that accepts instances.
 */
package com.galtefen.security.permissions;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The right to act (read, write, validate) on an object, or on the objects of a class.
 */
public class PortalObjectPermission extends Permission {

	private static final long serialVersionUID = 1L;

	private final String actions;

	private final boolean acceptInstance;

	public PortalObjectPermission(Class<?> type, String actions, boolean acceptInstance) {
		super(type.getName());
		this.actions = actions;
		this.acceptInstance = acceptInstance;
	}

	public PortalObjectPermission(Object object, String actions) {
		super(object.getClass().getName());
		this.actions = actions;
		this.acceptInstance = true;
	}

	public boolean implies(Permission permission) {
		if (!(permission instanceof PortalObjectPermission) || !getName().equals(permission.getName())) {
			return false;
		}
		// Actions compare as exact tokens after splitting on commas, with no trimming, so
		// "read,write" implies "write" but not " write".
		Set<String> granted = new HashSet<String>(Arrays.asList(actions.split(",")));
		return granted.containsAll(Arrays.asList(permission.getActions().split(",")))
				&& (acceptInstance || !((PortalObjectPermission) permission).acceptInstance);
	}

	public String getActions() {
		return actions;
	}

	public boolean equals(Object obj) {
		return obj instanceof PortalObjectPermission && getName().equals(((PortalObjectPermission) obj).getName())
				&& actions.equals(((PortalObjectPermission) obj).actions) && acceptInstance == ((PortalObjectPermission) obj).acceptInstance;
	}

	public int hashCode() {
		// acceptInstance is left out of the hash, which keeps equal objects hashing alike, since
		// equality also requires the same name and actions.
		return getName().hashCode() * 31 + actions.hashCode();
	}
}
