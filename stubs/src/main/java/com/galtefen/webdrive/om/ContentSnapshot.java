// Stand-in for the webdrive object model: the content of a file at a snapshot of its history
package com.galtefen.webdrive.om;

public interface ContentSnapshot {

	Object getSourceId();
}
