// Stand-in for the webdrive object model: the check-out lock of a file
package com.galtefen.webdrive.om;

public interface Lock {

	Object getOwner();

	String getOwnerName();
}
