/*
 * A group with a label that returns all its member users.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IGroup {

	public String getLabel();

	public java.util.Collection<? extends IUser> getAllMembers();
}
