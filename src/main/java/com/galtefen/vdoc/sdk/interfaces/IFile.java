/*
 * Declares a library file, which is both a resource and a library element. Its name, description,
 * language, definition, modifying user and categories can be changed. It can be read for its
 * library, its parent folder and the user who checked it out. Changes are persisted through save,
 * and the file is removed through delete; both take a context.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;

import java.util.Collection;

public interface IFile extends IResource, ILibraryElement {

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	public String getLanguage();

	public void setLanguage(String language);

	public void setDefinition(IResourceDefinition definition);

	public void setModifiedBy(IUser user);

	public IUser checkedOutBy();

	public ILibrary getLibrary();

	public IFolder getParentFolder();

	public Collection getCategories();

	public void addCategory(ICategory category);

	public void addCategories(Collection categories);

	public void delete(IContext context) throws LibraryModuleException;

	/** removes the deleted file from the trash for good */
	public void deleteFromTrash() throws LibraryModuleException;

	public void save(IContext context);
}
