/*
 * Immutable command result that XStream writes through its fields, since it has no getters: status
 * as an attribute, message as an element, and protocolURI under the protocol-uri element.
 */
package com.galtefen.vdoc.sdk.flow.commands.base.command.output;

import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Output of a command that answers a message: &lt;command-output status=""&gt;&lt;message/&gt;&lt;protocol-uri/&gt;&lt;/command-output&gt;
 */
@XStreamAlias("command-output")
public class BaseMessageCommandOutput implements ICommandOutput {

	@XStreamAsAttribute
	private final String status;

	private final String message;

	@XStreamAlias("protocol-uri")
	private final String protocolURI;

	/**
	 * Any argument may be null, in which case XStream leaves that field out.
	 */
	public BaseMessageCommandOutput(String status, String message, String protocolURI) {
		this.status = status;
		this.message = message;
		this.protocolURI = protocolURI;
	}
}
