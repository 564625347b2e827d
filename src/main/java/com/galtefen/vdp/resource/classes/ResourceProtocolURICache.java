package com.galtefen.vdp.resource.classes;

import java.util.HashMap;

/**
 * The protocol URIs an import met, by field name, to resolve once all resources exist.
 */
public class ResourceProtocolURICache extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
