// Stand-in for the webdrive object model: a file of a library: its content, lock and snapshots
package com.galtefen.webdrive.om;

import java.util.Date;

public interface DocumentNode extends Node {

	ContentNode getContentNode();

	void setContentNode(ContentNode contentNode);

	Lock getLock();

	void setLock(Lock lock);

	void removeLock();

	Date getModified();

	void setModified(Date modified);

	Node getNodeInformation();
}
