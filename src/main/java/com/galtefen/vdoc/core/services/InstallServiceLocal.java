package com.galtefen.vdoc.core.services;

import javax.ejb.Local;

@Local
public interface InstallServiceLocal {

	/**
	 * Runs the first and last update tasks and the startup extensions, once the database is checked.
	 */
	void installAndUpdate();
}
