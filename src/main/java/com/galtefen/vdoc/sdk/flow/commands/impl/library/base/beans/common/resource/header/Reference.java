package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.header;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A library element the header names: &lt;library protocol-uri=""/&gt;, &lt;folder protocol-uri=""/&gt;,
 * &lt;resource-definition name=""/&gt;
 */
public class Reference {

	@XStreamAlias("protocol-uri")
	@XStreamAsAttribute
	private String protocolURI;

	@XStreamAsAttribute
	private String name;

	public String getProtocolURI() {
		return protocolURI;
	}

	public String getName() {
		return name;
	}
}
