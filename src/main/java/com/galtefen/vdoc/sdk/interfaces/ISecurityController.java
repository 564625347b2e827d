package com.galtefen.vdoc.sdk.interfaces;

/**
 * The permissions of an object.
 */
public interface ISecurityController {

	/**
	 * @param permission what is asked, as the controller of the object names it
	 */
	public boolean checkPermission(IUser user, Object permission);
}
