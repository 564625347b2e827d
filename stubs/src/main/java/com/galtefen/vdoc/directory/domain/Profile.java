// Stand-in for the directory's Profile (written by the directory part)
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public class Profile implements IProfile {

	private final String name;

	private final IProtocolSupport owner;

	public Profile(String name, IProtocolSupport owner) {
		this.name = name;
		this.owner = owner;
	}
}
