package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdp.VDPManagers;

/**
 * Protocol URIs of the platform's elements: uri://vdoc/&lt;kind&gt;/&lt;id&gt;.
 */
public class ProtocolURIHelper {

	public static final String PREFIX = "uri://vdoc/";

	public static String getResourceUri(Object object) {
		return getResourceUri(object, false);
	}

	/** the URI of an element, or null when it has none */
	public static String getResourceUri(Object object, boolean includeLabel) {
		return object instanceof IProtocolSupport ? ((IProtocolSupport) object).getProtocolURI(includeLabel) : null;
	}

	/** the element the URI names, or null */
	public static Object getResource(String uri) {
		if (uri == null || !uri.startsWith(PREFIX) || uri.indexOf('/', PREFIX.length()) < 0) {
			return null;
		}
		String path = uri.substring(PREFIX.length());
		int slash = path.indexOf('/');
		return VDPManagers.getWorkflowManager().getElement(path.substring(0, slash), path.substring(slash + 1));
	}

	public static String getDisplayPath(Object object, String locale) {
		return getResourceUri(object);
	}

	public static ExternalElement getExternalElement(Object object, String locale) {
		String uri = getResourceUri(object);
		return uri == null ? null : new ExternalElement(uri, String.valueOf(object), object.getClass().getName());
	}

	public static Object getElementFromExternalElement(ExternalElement externalElement) {
		return getResource(externalElement.getKey());
	}
}
