package com.galtefen.vdoc.ldap.beans;

/**
 * The mapping of an LDAP attribute (source, or "dn") to a property of a directory object (target). The type tells how
 * the value is set: STRING (a plain property), Reference, Date (with its format), MS-AD-Timestamp or
 * ExtendedAttribute (with its format: String, int, float).
 */
public class LDAPMapping {

	private final String source;

	private final String target;

	private final String type;

	private final String format;

	private final boolean alternateKey;

	public LDAPMapping(String source, String target, String type, String format, boolean alternateKey) {
		this.source = source;
		this.target = target;
		this.type = type;
		this.format = format;
		this.alternateKey = alternateKey;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * @return the object of the same value is the one to synchronize when none has the distinguished name yet
	 */
	public boolean isAlternateKey() {
		return alternateKey;
	}
}
