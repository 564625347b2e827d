// Stand-in for the definition of the connector of an automatic workflow step: its label and the values of its
// configuration element, <value name="…"> read as a property (property=, properties=), a flag (boolean=), a list (list=),
// a library, folder or file of the library module (library=, folder=, file= as Library/path), a mailing list
// (mailingList=), bytes (bytes="true") or the text of the element
package com.galtefen.vdoc.connector.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectorDefinition {

	private final Element element;

	private final IResource resource;

	public ConnectorDefinition(Element element, IResource resource) {
		this.element = element;
		this.resource = resource;
	}

	public String getLabel(String language) {
		return element.getAttribute("label");
	}

	public Object getValue(String name) {
		NodeList values = element.getElementsByTagName("value");
		for (int i = 0; i < values.getLength(); i++) {
			Element value = (Element) values.item(i);
			if (name.equals(value.getAttribute("name"))) {
				try {
					return read(value);
				} catch (Exception e) {
					throw new IllegalArgumentException("Value " + name + " of the connector: " + e.getMessage(), e);
				}
			}
		}
		return null;
	}

	private Object read(Element value) throws Exception {
		if (value.hasAttribute("property")) {
			return resource.getDefinition().getProperty(value.getAttribute("property"));
		}
		if (value.hasAttribute("properties")) {
			List<Object> properties = new ArrayList<>();
			for (String property : value.getAttribute("properties").split(",")) {
				properties.add(resource.getDefinition().getProperty(property.trim()));
			}
			return properties;
		}
		if (value.hasAttribute("boolean")) {
			return Boolean.valueOf(value.getAttribute("boolean"));
		}
		if (value.hasAttribute("list")) {
			return new ArrayList<>(Arrays.asList(value.getAttribute("list").split(",")));
		}
		if (value.hasAttribute("mailingList")) {
			for (MailingList mailingList : VDocManagers.getMailingManager().getMailingLists(null)) {
				if (mailingList.getName().equals(value.getAttribute("mailingList"))) {
					return mailingList;
				}
			}
			return null;
		}
		if ("true".equals(value.getAttribute("bytes"))) {
			return value.getTextContent().getBytes(StandardCharsets.UTF_8);
		}
		for (String kind : new String[] { "library", "folder", "file" }) {
			if (value.hasAttribute(kind)) {
				return libraryNode(kind, value.getAttribute(kind));
			}
		}
		return value.getTextContent();
	}

	/** the store node of a library, or of a folder or file under Library/path */
	private Object libraryNode(String kind, String path) throws Exception {
		ILibraryModule libraryModule = Modules.getLibraryModule();
		try {
			IContext context = libraryModule.getSysadminContext();
			String[] parts = path.split("/", 2);
			ILibrary library = libraryModule.getLibrary(context, parts[0]);
			if ("library".equals(kind) || library == null) {
				return library == null ? null : library.getNativeObject();
			}
			Object node = "folder".equals(kind) ? libraryModule.getFolderByPath(context, library, "/" + parts[1]) : libraryModule.getFileByPath(context, library, "/" + parts[1]);
			return node == null ? null : ((com.galtefen.vdoc.sdk.interfaces.IElement) node).getNativeObject();
		} finally {
			Modules.releaseModule(libraryModule);
		}
	}
}
