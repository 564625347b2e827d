package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/** writes the entries of a form, one after the other */
public interface ICustomSubFormControllerWriter {

	/**
	 * Two overloads, one for rendered content and one for raw text.
	 */
	void addContent(IWritable content);

	void addContent(String content);
}
