// Stand-in for the legacy JDO organization: the directory organization whose JDO id it bears
package com.galtefen.directory.jdo.beans;

public class Organization {

	private final long jdoId;

	public Organization(long jdoId) {
		this.jdoId = jdoId;
	}

	public long getJdoId() {
		return jdoId;
	}

	public boolean equals(Object obj) {
		return obj instanceof Organization && ((Organization) obj).jdoId == jdoId;
	}

	public int hashCode() {
		return Long.hashCode(jdoId);
	}

	public String toString() {
		return Long.toString(jdoId);
	}
}
