// Stand-in for the legacy JDO user of the directory
package com.galtefen.directory.jdo.beans;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public abstract class User {

	public abstract IUser getEjbUser();
}
