/*
 * Contract for permission checks. Subclasses answer either for one object or for a class in a
 * security context. The answer is a yes or no for given actions, or the byte of granted actions.
 */
package com.galtefen.dao.security;

/**
 * Base of the permission checks of the data access layer.
 */
public abstract class AbstractSecurityHandler {

	protected abstract boolean isSysadmin(Object subject);

	public abstract boolean hasPermission(Object key, byte actions, Class permClass, Object securityContext) throws SecurityException;

	public abstract boolean hasPermission(Object key, byte actions, Object object) throws SecurityException;

	public abstract byte getPermissions(Object subject, Object object) throws SecurityException;

	public abstract byte getPermissions(Object subject, Class permClass, Object securityContext) throws SecurityException;
}
