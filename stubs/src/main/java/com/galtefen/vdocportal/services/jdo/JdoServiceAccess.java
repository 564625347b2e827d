// Stand-in for the JDO store's access point: no JDO store runs in this build
package com.galtefen.vdocportal.services.jdo;

import javax.jdo.JDOFatalUserException;
import javax.jdo.PersistenceManager;

public class JdoServiceAccess {

	public static PersistenceManager getPersistenceManager() {
		throw new JDOFatalUserException("No JDO store in this build");
	}
}
