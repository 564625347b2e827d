package com.galtefen.vdoc.sdk.interfaces;

/**
 * A user of the directory.
 */
public interface IUser {

	public String getLogin();

	public boolean isAnonymous();

	public boolean isSysadmin();
}
