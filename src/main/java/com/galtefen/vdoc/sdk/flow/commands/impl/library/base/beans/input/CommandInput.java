/*
 * Root bean of a library command's input: BaseLibraryHandler.evaluate reads its header to check
 * the caller, and the body carries the resource.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input;

import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;

/**
 * Input of the library commands: &lt;command&gt;&lt;header login="" password=""/&gt;&lt;body&gt;&lt;resource/&gt;&lt;/body&gt;&lt;/command&gt;
 */
public class CommandInput implements ICommandInput {

	private Header header;

	private Body body;

	public Header getHeader() {
		return header;
	}

	public Body getBody() {
		return body;
	}
}
