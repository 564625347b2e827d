package com.galtefen.vdoc.sdk.interfaces;

/**
 * The security context of a user: who acts.
 */
public interface IContext {

	public IUser getUser();
}
