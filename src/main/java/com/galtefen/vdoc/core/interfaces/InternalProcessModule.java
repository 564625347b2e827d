package com.galtefen.vdoc.core.interfaces;

/**
 * The platform's side of the workflow module.
 */
public interface InternalProcessModule {

	/**
	 * Implementations decide the value; nothing here fixes its format.
	 */
	public String getLanguage();
}
