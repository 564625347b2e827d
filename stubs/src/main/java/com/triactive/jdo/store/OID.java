// Stand-in for TriActive JDO's object identifier: the legacy long id of a stored object.
package com.triactive.jdo.store;

import java.io.Serializable;

public class OID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long value;

	public OID(long value) {
		this.value = value;
	}

	public long longValue() {
		return value;
	}

	public boolean equals(Object obj) {
		return obj instanceof OID && ((OID) obj).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}

	public String toString() {
		return Long.toString(value);
	}
}
