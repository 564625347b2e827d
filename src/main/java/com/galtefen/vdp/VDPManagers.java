package com.galtefen.vdp;

import com.galtefen.vdoc.VDocManagers;

/**
 * Hands out the process managers (EJBs) the start deployed (held by VDocManagers).
 */
public class VDPManagers {

	public static <T> T get(Class<T> type) {
		return VDocManagers.get(type);
	}
}
