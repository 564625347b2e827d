package com.galtefen.vdoc.sdk.interfaces;

public interface IUser extends IOperator {

	public IStorageKey getId();

	public String getLogin();

	public String getFullName();

	public String getEmail();

	public boolean isSysadmin();

	public boolean isAnonymous();

	public String getLanguage();

	/** the user of the legacy JDO store */
	public Object getNativeObject();
}
