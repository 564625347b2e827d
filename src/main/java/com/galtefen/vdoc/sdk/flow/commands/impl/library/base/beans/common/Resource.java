/*
 * Bean XStream fills from a resource element of a library command. className comes from its class
 * attribute, and header, body and history come from child elements of those names.
 * BaseLibraryHandler's helpers then apply these parts to a library file.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common;

import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.Body;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.Header;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.History;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A library resource: &lt;resource class="IFolder|IFile"&gt;&lt;header/&gt;&lt;body/&gt;&lt;history/&gt;&lt;/resource&gt;
 */
public class Resource {

	/**
	 * Readable only because fillAliasInput stops XStream taking class as a type name.
	 */
	@XStreamAlias("class")
	@XStreamAsAttribute
	private String className;

	private Header header;

	private Body body;

	private History history;

	public String getClassName() {
		return className;
	}

	public Header getHeader() {
		return header;
	}

	public Body getBody() {
		return body;
	}

	public History getHistory() {
		return history;
	}
}
