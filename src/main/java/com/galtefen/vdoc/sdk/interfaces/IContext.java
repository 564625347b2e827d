package com.galtefen.vdoc.sdk.interfaces;

/**
 * What a call is made with: the user acting and the language.
 */
public interface IContext {

	IUser getUser();

	/**
	 * The language code that labels are read in for this call.
	 */
	String getLanguage();
}
