package com.galtefen.vdoc.sdk.interfaces;

public interface IFolder extends ILibraryElement {

	public ILibrary getLibrary();

	public IFolder getParentFolder();

	public void setDescription(String description);

	public void addFile(IFile file);
}
