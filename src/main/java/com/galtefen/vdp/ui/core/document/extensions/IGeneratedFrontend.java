package com.galtefen.vdp.ui.core.document.extensions;

/** the generated front-end class of a process (one per workflow container) */
public interface IGeneratedFrontend {

	/**
	 * Hooks around loading and saving; each reports a boolean.
	 */
	boolean onAfterLoad();

	boolean onBeforeSave();

	boolean onAfterSave();
}
