/*
 * Root bean XStream reads for an authenticate request, aliased to command-input, carrying only the
 * header with credentials and timeout.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.input;

import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Input of portal.authenticate: &lt;command-input&gt;&lt;header login="" password="" timeout=""/&gt;&lt;/command-input&gt;
 */
@XStreamAlias("command-input")
public class CommandInput implements ICommandInput {

	private Header header;

	public Header getPortalHeader() {
		return header;
	}
}
