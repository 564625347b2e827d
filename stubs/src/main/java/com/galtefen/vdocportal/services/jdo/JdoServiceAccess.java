// Stand-in for the legacy JDO store: its objects found by id (the directory's users)
package com.galtefen.vdocportal.services.jdo;

import com.galtefen.directory.jdo.beans.User;
import com.triactive.jdo.store.OID;

import java.lang.reflect.Proxy;

import javax.jdo.PersistenceManager;

public class JdoServiceAccess {

	/**
	 * @return a persistence manager that finds objects by id (getObjectById) and closes
	 */
	public static PersistenceManager getPersistenceManager() {
		return (PersistenceManager) Proxy.newProxyInstance(JdoServiceAccess.class.getClassLoader(),
				new Class<?>[] { PersistenceManager.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getObjectById":
						return getObject(args[0]);
					case "close":
						return null;
					case "toString":
						return "JDO store";
					default:
						throw new UnsupportedOperationException("JDO store: " + method.getName());
					}
				});
	}

	public static Object getObject(PersistenceManager pm, String id) {
		return getObject(new OID(Long.parseLong(id)));
	}

	private static Object getObject(Object id) {
		User user = new User(((OID) id).longValue());
		return user.getEjbUser() == null ? null : user;
	}
}
