package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

/** a form of a process definition */
public interface IForm {

	/**
	 * The form's name within the definition getParentContext returns.
	 */
	String getName();

	/** the definition it belongs to */
	IProtocolSupport getParentContext();
}
