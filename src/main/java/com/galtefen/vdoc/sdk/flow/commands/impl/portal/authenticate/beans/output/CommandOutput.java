/*
 * Root of the authenticate answer: an immutable holder that XStream writes as command-output, with
 * its body and token inside.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output;

import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Output of portal.authenticate: &lt;command-output&gt;&lt;body&gt;&lt;token&gt;key&lt;/token&gt;&lt;/body&gt;&lt;/command-output&gt;
 */
@XStreamAlias("command-output")
public class CommandOutput implements ICommandOutput {

	/**
	 * Set once by the constructor, so the output is built complete.
	 */
	private final Body body;

	public CommandOutput(Body body) {
		this.body = body;
	}

	public Body getBody() {
		return body;
	}
}
