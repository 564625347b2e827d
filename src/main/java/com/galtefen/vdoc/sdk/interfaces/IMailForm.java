package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

/**
 * A mail form of a process: the body of the mails it sends, and its extensions.
 */
public interface IMailForm {

	/**
	 * Whether the mail form itself is active, apart from the activity of its extensions.
	 */
	public boolean isActive();

	/**
	 * @param active true for the active extensions only
	 */
	public Collection<String> getExtensionClassesNames(boolean active);
}
