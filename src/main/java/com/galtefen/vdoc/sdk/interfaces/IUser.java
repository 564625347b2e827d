package com.galtefen.vdoc.sdk.interfaces;

public interface IUser {

	String getLogin();

	String getFullName();

	boolean isAnonymous();

	boolean isSysadmin();
}
