// Stand-in for the SDK's attachment of a snapshot of a library file: the content at the snapshot
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.om.ContentSnapshot;

public class SnapshotAttachment extends PortalAttachment {

	public SnapshotAttachment(PortalLibraryModule module, ContentSnapshot snapshot) {
		super(module, (ContentNode) snapshot);
	}
}
