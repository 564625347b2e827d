// Stand-in for the history of a library file (the library module of 036 keeps it)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public abstract class PortalResourceHistory implements IResourceHistory {

	public abstract void addSnapshot(String description, IUser user);
}
