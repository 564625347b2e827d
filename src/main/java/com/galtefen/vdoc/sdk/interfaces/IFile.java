package com.galtefen.vdoc.sdk.interfaces;

public interface IFile extends IResource {

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	public void setModifiedBy(IUser user);

	public IUser checkedOutBy();

	public ILibrary getLibrary();

	public IFolder getParentFolder();
}
