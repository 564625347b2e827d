/*
 * A principal with no state. Its name is the simple name of its runtime class, and equality
 * requires the exact same class, so a subclass instance never equals a SysAdminPrincipal.
 */
package com.galtefen.security.principals;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

public class SysAdminPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	public String getName() {
		return getClass().getSimpleName();
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && Objects.equals(getName(), ((Principal) obj).getName());
	}

	public int hashCode() {
		return Objects.hashCode(getName());
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + getName() + "]";
	}
}
