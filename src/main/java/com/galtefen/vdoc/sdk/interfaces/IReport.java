package com.galtefen.vdoc.sdk.interfaces;

/**
 * The report of a treatment: its messages and whether it failed.
 */
public interface IReport {

	/**
	 * Messages are kept by level: info, error and debug.
	 */
	void addInfo(String message);

	void addError(String message);

	void addDebug(String message);
}
