package com.galtefen.vdoc.sdk.interfaces;

public interface IUser {

	String getLogin();

	boolean isAnonymous();

	boolean isSysadmin();
}
