/*
 * Decides whether a user holds a permission given as an integer code.
 */
package com.galtefen.vdoc.sdk.supports;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public interface ISecurityController {

	public boolean checkPermission(IUser user, int permission);
}
