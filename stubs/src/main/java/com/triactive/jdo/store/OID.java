// Stand-in for TriActive JDO's object id
package com.triactive.jdo.store;

public class OID {

	private final long value;

	public OID(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
