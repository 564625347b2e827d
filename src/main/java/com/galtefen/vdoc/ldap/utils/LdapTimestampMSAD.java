package com.galtefen.vdoc.ldap.utils;

import java.util.Date;

/**
 * Active Directory timestamps: 100-nanosecond intervals since January 1, 1601 (UTC).
 */
public class LdapTimestampMSAD {

	private static final long EPOCH_OFFSET = 11644473600000L;

	public static Date asDate(long timestamp) {
		return new Date(timestamp / 10000 - EPOCH_OFFSET);
	}
}
