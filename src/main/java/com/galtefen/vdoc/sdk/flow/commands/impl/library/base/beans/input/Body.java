package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input;

import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.Resource;

/**
 * Body of a library command: the resource it works on.
 */
public class Body {

	private Resource resource;

	public Resource getResource() {
		return resource;
	}
}
