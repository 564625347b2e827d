package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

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

	/**
	 * the URIs of the process elements by name: uril://vdoc/&lt;kind&gt;//&lt;project&gt;/&lt;catalog&gt;:&lt;catalog
	 * type&gt;/&lt;resource definition&gt;[/&lt;property&gt;]
	 */
	public static final String NAMED_PREFIX = "uril://vdoc/";

	/**
	 * A concurrent map, so registration and lookup may run on different threads. Registering a
	 * protocol again replaces its resolver.
	 */
	private static final Map<String, Function<String, Object>> RESOLVERS = new ConcurrentHashMap<>();

	private static final ThreadLocal<ExtensionContext> CONTEXT = new ThreadLocal<>();

	/** the context of the thread's current treatment, or null */
	public static ExtensionContext getContext() {
		return CONTEXT.get();
	}

	public static void initializeContext() {
		// Replaces any context already set on the thread, dropping its values.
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
	 * @return the URI by names of a resource definition or property, the object's URI for the other objects
	 */
	public static String getResourceUri(Object object, boolean includeLabel, IExtensionContext context) {
		if (object instanceof Property && ((Property) object).getOwner() != null) {
			String owner = getResourceUri(((Property) object).getOwner(), includeLabel, context);
			return NAMED_PREFIX + "property" + owner.substring(owner.indexOf("//", NAMED_PREFIX.length())) + "/" + ((Property) object).getName();
		}
		if (object instanceof ResourceDefinition) {
			Catalog catalog = ((ResourceDefinition) object).getCatalog();
			Project project = catalog.getProject();
			return NAMED_PREFIX + "resourceDefinition//" + (project == null ? "" : project.getName()) + "/" + catalog.getName() + ":"
					+ catalog.getType() + "/" + ((ResourceDefinition) object).getName();
		}
		return getResourceUri(object, includeLabel);
	}

	/**
	 * @return the path of the object's URI, after its protocol and site
	 */
	public static String getDisplayPath(Object object, String locale) {
		String uri = getResourceUri(object);
		// Cuts after the later of the first ')' and the first ':', so proto:site(label)/a/b gives
		// /a/b, and proto:/a/b also gives /a/b.
		return uri == null ? null : uri.substring(Math.max(uri.indexOf(')'), uri.indexOf(':')) + 1);
	}

	public static Object getResource(String protocolURI) {
		// Text without a colon has no protocol and resolves to nothing.
		if (protocolURI == null || protocolURI.indexOf(':') < 0) {
			return null;
		}
		if (protocolURI.startsWith(NAMED_PREFIX)) {
			return getNamedElement(protocolURI.substring(NAMED_PREFIX.length()));
		}
		Function<String, Object> resolver = RESOLVERS.get(protocolURI.substring(0, protocolURI.indexOf(':')));
		if (resolver == null && protocolURI.startsWith(PREFIX) && protocolURI.indexOf('/', PREFIX.length()) > 0) {
			String path = protocolURI.substring(PREFIX.length());
			return VDPManagers.getWorkflowManager().getElement(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1));
		}
		return resolver == null ? null : resolver.apply(protocolURI);
	}

	/** the resource definition or property of kind//project/catalog:type/definition[/property] */
	private static Object getNamedElement(String path) {
		String[] parts = path.split("/");
		// The path must hold the kind, an empty segment, the project segment, catalog:type with a
		// digit-only type, and the definition name. For example, 'resourceDefinition//p/c:1/d'
		// passes, while 'c:x' or a missing definition gives null.
		if (parts.length < 5 || parts[3].indexOf(':') < 0 || !parts[3].substring(parts[3].indexOf(':') + 1).matches("\\d+")) {
			return null;
		}
		Catalog catalog = VDPManagers.getWorkflowManager().getCatalog(parts[3].substring(0, parts[3].indexOf(':')),
				Integer.parseInt(parts[3].substring(parts[3].indexOf(':') + 1)));
		ResourceDefinition definition = catalog == null ? null : VDPManagers.getWorkflowManager().getResourceDefinition(catalog, parts[4]);
		// A missing catalog, definition or property segment gives null, and kinds other than these
		// two also give null.
		if ("property".equals(parts[0])) {
			return definition == null || parts.length < 6 ? null : definition.getProperty(parts[5]);
		}
		return "resourceDefinition".equals(parts[0]) ? definition : null;
	}

	public static ExternalElement getExternalElement(Object element, String locale) {
		// Uses the object's URI as key, its toString as label and its simple class name as type.
		// getElementFromExternalElement resolves the key back to the object.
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
