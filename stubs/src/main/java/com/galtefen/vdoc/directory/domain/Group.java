// Stand-in for the directory's Group (written by the directory part; only what the XML transformer reads)
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public abstract class Group implements IProtocolSupport {

	public abstract IStorageKey getId();

	public abstract String getDescription();

	public abstract String getPath();
}
