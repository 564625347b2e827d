package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.VDPManagers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Protocol URIs (protocol:siteAlias(label)path) of the platform's objects, and the objects they name, found by the
 * resolver registered for the protocol.
 */
public class ProtocolURIHelper {

	/** the URIs of the process elements: uri://vdoc/&lt;kind&gt;/&lt;id&gt; */
	public static final String PREFIX = "uri://vdoc/";

	private static final Map<String, Function<String, Object>> RESOLVERS = new ConcurrentHashMap<>();

	private static final ThreadLocal<ExtensionContext> CONTEXT = new ThreadLocal<>();

	/** the context of the thread's current treatment, or null */
	public static ExtensionContext getContext() {
		return CONTEXT.get();
	}

	public static void initializeContext() {
		CONTEXT.set(new ExtensionContext());
	}

	public static void releaseContext() {
		CONTEXT.remove();
	}

	public static void register(String protocol, Function<String, Object> resolver) {
		RESOLVERS.put(protocol, resolver);
	}

	public static String getResourceUri(Object object) {
		return object instanceof IProtocolSupport ? ((IProtocolSupport) object).getProtocolURI() : null;
	}

	public static String getResourceUri(Object object, boolean includeLabel) {
		return object instanceof IProtocolSupport ? ((IProtocolSupport) object).getProtocolURI(includeLabel) : null;
	}

	/**
	 * @return the path of the object's URI, after its protocol and site
	 */
	public static String getDisplayPath(Object object, String locale) {
		String uri = getResourceUri(object);
		return uri == null ? null : uri.substring(Math.max(uri.indexOf(')'), uri.indexOf(':')) + 1);
	}

	public static Object getResource(String protocolURI) {
		if (protocolURI == null || protocolURI.indexOf(':') < 0) {
			return null;
		}
		Function<String, Object> resolver = RESOLVERS.get(protocolURI.substring(0, protocolURI.indexOf(':')));
		if (resolver == null && protocolURI.startsWith(PREFIX) && protocolURI.indexOf('/', PREFIX.length()) > 0) {
			String path = protocolURI.substring(PREFIX.length());
			return VDPManagers.getWorkflowManager().getElement(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1));
		}
		return resolver == null ? null : resolver.apply(protocolURI);
	}

	public static ExternalElement getExternalElement(Object element, String locale) {
		return element == null ? null
				: new ExternalElement(getResourceUri(element), String.valueOf(element), element.getClass().getSimpleName());
	}

	public static Object getElementFromExternalElement(ExternalElement externalElement) {
		return externalElement == null ? null : getResource(externalElement.getKey());
	}

	/**
	 * @return the URI without its protocol
	 */
	public static String removeScheme(String protocolURI) {
		return protocolURI == null || protocolURI.indexOf(':') < 0 ? protocolURI : protocolURI.substring(protocolURI.indexOf(':') + 1);
	}
}
