package com.galtefen.vdoc.sdk.interfaces;

/**
 * A text in several languages.
 */
public interface IDynamicLocalizationsWrapper {

	/**
	 * The label for one language code, such as IContext.getLanguage gives.
	 */
	public String getLabel(String language);
}
