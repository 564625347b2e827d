// Stand-in for the SDK's option list of a library: a list of the webdrive JDO store
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.webdrive.om.List;

public class PortalOptionList implements IList {

	private final List list;

	public PortalOptionList(PortalLibraryModule module, List list) {
		this.list = list;
	}

	public String getName() {
		return list.getName();
	}

	public Object getNativeObject() {
		return list;
	}
}
