/*
 * A library folder under a parent folder; changes to its description and files are written by
 * save.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;

public interface IFolder extends ILibraryElement {

	public ILibrary getLibrary();

	public IFolder getParentFolder();

	public void setDescription(String description);

	public void addFile(IFile file);

	public void save(IContext context) throws LibraryModuleException;
}
