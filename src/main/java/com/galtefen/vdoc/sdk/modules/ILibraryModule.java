/*
 * Declares the library module's operations. Libraries, folders and files are found by id object,
 * by name under a parent, or by path within a library. Folders and files are created either at the
 * top of a library or inside a folder. Attachments are added and listed per file. The module also
 * hands out the transformer, security controllers, resource definitions and native classes. Every
 * member except findNativeClass declares LibraryModuleException.
 */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public interface ILibraryModule extends IBaseLibraryModule {

	/**
	 * An attachment comes either from a java.io.File or from a file name and an input stream.
	 */
	public IAttachment addAttachment(IFile file, File ioFile) throws LibraryModuleException;

	public IAttachment addAttachment(IFile file, String fileName, InputStream inputStream) throws LibraryModuleException;

	public Collection<? extends IAttachment> getAttachments(IFile file) throws LibraryModuleException;

	public IFolder createFolder(IContext context, IFolder parent, String name) throws LibraryModuleException;

	public IFolder createFolder(IContext context, ILibrary library, String name) throws LibraryModuleException;

	public IResourceDefinition getResourceDefinition(IContext context, ILibrary library, String name) throws LibraryModuleException;

	/**
	 * A file can be created inside a folder or at the top of a library from bytes; only the folder
	 * form also accepts a stream.
	 */
	public IFile createFile(IContext context, IFolder folder, String name, String description, byte[] content) throws LibraryModuleException;

	public IFile createFile(IContext context, ILibrary library, String name, String description, byte[] content) throws LibraryModuleException;

	/**
	 * @param object the file's id: an OID, a Long or a String
	 */
	public IFile getFile(Object object) throws LibraryModuleException;

	public ITransformer getTransformer() throws LibraryModuleException;

	public ILibrary getLibrary(IContext context, String name) throws LibraryModuleException;

	/**
	 * Takes an id object, as getFile(Object) does, rather than a context and a name.
	 */
	public ILibrary getLibrary(Object object) throws LibraryModuleException;

	public IFolder getFolder(Object object) throws LibraryModuleException;

	public IFolder getFolder(IContext context, ILibrary library, String name) throws LibraryModuleException;

	public IFolder getFolder(IContext context, IFolder parent, String name) throws LibraryModuleException;

	/**
	 * Resolves a whole path within the library, whereas the name lookups look only under one given
	 * parent.
	 */
	public IFolder getFolderByPath(IContext context, ILibrary library, String path) throws LibraryModuleException;

	public IFile getFile(IContext context, ILibrary library, String name) throws LibraryModuleException;

	public IFile getFile(IContext context, IFolder folder, String name) throws LibraryModuleException;

	/**
	 * Resolves a whole path within the library, whereas the name lookups look in one given library
	 * or folder.
	 */
	public IFile getFileByPath(IContext context, ILibrary library, String path) throws LibraryModuleException;

	public IFile createFile(IContext context, IFolder folder, String name, String description, java.io.InputStream inputStream) throws LibraryModuleException;

	public ISecurityController getSecurityController(com.galtefen.vdoc.sdk.supports.ISecuritySupport securitySupport) throws LibraryModuleException;

	/**
	 * Maps an SDK interface class to an implementing class; both sides are raw Class types, which
	 * is why the rawtypes warning is suppressed.
	 */
	@SuppressWarnings("rawtypes")
	public Class findNativeClass(Class interfaceClass);
}
