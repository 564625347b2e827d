/*
 * Handles a library "create" command. It checks the deserialized request, looks up the parent
 * library or folder by protocol URI, then creates either a folder or a file inside one
 * transaction. It returns a success message that carries the new element's URI. getCommandOutput
 * does the checks and transaction control, and the resource's class name decides whether
 * createFolder or createFile runs. createFile also sets the modifier, the dates, attachments,
 * definition values and history. Every failure is thrown to the caller, after the finally block
 * rolls back any open transaction and releases the module.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.create.handler;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.flow.commands.base.command.output.BaseMessageCommandOutput;
import com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.resource.Attachments;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.BaseLibraryHandler;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.Resource;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.Body;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input.CommandInput;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.thoughtworks.xstream.XStream;

import java.util.Date;

public class CreateHandler extends BaseLibraryHandler {

	@Override
	public ICommandOutput getCommandOutput(ICommandInput commandInput) throws Exception {
		BaseMessageCommandOutput commandOutput = null;
		CommandInput update = (CommandInput) commandInput;
		ILibraryModule libraryModule = Modules.getLibraryModule();
		try {
			if (update.getBody() == null) {
				throw new IllegalArgumentException("Body incorrect");
			}
			if (update.getBody().getResource() == null) {
				throw new IllegalArgumentException("Resource incorrect");
			}
			String className = update.getBody().getResource().getClassName();
			if (className == null) {
				throw new IllegalArgumentException("Resource class incorrect");
			}
			ILibrary parentLibrary = null;
			IFolder parentFolder = null;
			Resource resource = update.getBody().getResource();
			if (resource.getHeader() == null) {
				throw new IllegalArgumentException("Header incorrect");
			}
			// The library reference wins: the folder URI is only looked up when the library
			// reference is missing or its URI is empty, so at most one parent is resolved. The
			// cast fails with a ClassCastException if the URI names an element of another type.
			if (resource.getHeader().getLibrary() != null && StringUtils.isNotEmpty(resource.getHeader().getLibrary().getProtocolURI())) {
				parentLibrary = (ILibrary) libraryModule.getElementByProtocolURI(resource.getHeader().getLibrary().getProtocolURI());
			} else {
				if (resource.getHeader().getFolder() != null && StringUtils.isNotEmpty(resource.getHeader().getFolder().getProtocolURI())) {
					parentFolder = (IFolder) libraryModule.getElementByProtocolURI(resource.getHeader().getFolder().getProtocolURI());
				} else {
					throw new IllegalArgumentException("Parent resource incorrect");
				}
			}
			// The session and transaction are opened only after every input check passes, so a
			// malformed request never starts a transaction.
			createNewSession();
			libraryModule.beginTransaction();
			// The class name must be the fully qualified interface name, for example
			// "com.galtefen.vdoc.sdk.interfaces.IFolder". Any other value throws after the
			// transaction has begun, so the finally block has to roll it back.
			if (className.equals(IFolder.class.getName())) {
				IFolder folder = createFolder(libraryModule, parentLibrary, parentFolder, resource);
				commandOutput = new BaseMessageCommandOutput("success", "Folder created [" + folder.getLibrary().getName() + "." + folder.getName() + "].", folder.getProtocolURI(useLabels));
			} else {
				if (className.equals(IFile.class.getName())) {
					IFile file = createFile(libraryModule, parentLibrary, parentFolder, resource);
					commandOutput = new BaseMessageCommandOutput("success", "File created [" + file.getLibrary().getName() + "." + file.getName() + "].", file.getProtocolURI(useLabels));
				} else {
					throw new IllegalArgumentException("Resource class incorrect");
				}
			}
			// Commit is reached only when creation succeeded, so the finally block then finds no
			// active transaction.
			libraryModule.commitTransaction();
		} finally {
			// Any exception leaves the transaction active, so it is rolled back here. The module
			// is released on every path.
			if (libraryModule.isTransactionActive()) {
				libraryModule.rollbackTransaction();
			}
			Modules.releaseModule(libraryModule);
		}
		return commandOutput;
	}

	@Override
	protected void fillAliasInput(XStream xStream) {
		super.fillAliasInput(xStream);
		// Body's definitionElements and Attachments' files bind to repeated child elements that
		// have no wrapper element.
		xStream.addImplicitCollection(Body.class, "definitionElements");
		xStream.addImplicitCollection(Attachments.class, "files");
		xStream.alias("create", CommandInput.class);
	}

	@Override
	protected void fillAliasOutput(XStream xStream) {
		super.fillAliasOutput(xStream);
	}

	private IFile createFile(ILibraryModule libraryModule, ILibrary parentLibrary, IFolder parentFolder, Resource resource) throws Exception {
		IFile file = null;
		if (resource.getHeader() != null) {
			// Files take their name from the header reference, while folders use the header name.
			String fileName = resource.getHeader().getReference();
			if (fileName != null) {
				// The caller sets only one parent, so exactly one branch applies when a parent was
				// resolved.
				if (parentFolder != null) {
					file = libraryModule.createFile(iContext, parentFolder, fileName, resource.getHeader().getDescription(), (byte[]) null);
				} else {
					if (parentLibrary != null) {
						file = libraryModule.createFile(iContext, parentLibrary, fileName, resource.getHeader().getDescription(), (byte[]) null);
					} else {
						throw new IllegalArgumentException("Parent folder incorrect");
					}
				}
				// The modifier is the editor login if one is given, else the creator login (used
				// only if a user is found), else the handler's own login. The editor and default
				// lookups are assigned without a null check.
				if (resource.getHeader().getEditor() != null) {
					file.setModifiedBy(libraryModule.getUserByLogin(resource.getHeader().getEditor()));
				} else if (resource.getHeader().getCreator() != null) {
					IUser user = libraryModule.getUserByLogin(resource.getHeader().getCreator());
					if (user != null) {
						file.setModifiedBy(user);
					}
				} else {
					file.setModifiedBy(libraryModule.getUserByLogin(login));
				}
				// The created date is parsed from the header string, or falls back to the current
				// time.
				if (resource.getHeader().getCreatedDate() != null) {
					file.setCreatedDate(DateUtils.parseDate(resource.getHeader().getCreatedDate()));
				} else {
					file.setCreatedDate(new Date(System.currentTimeMillis()));
				}
				if (resource.getHeader().getModifiedDate() != null) {
					file.setModifiedDate(DateUtils.parseDate(resource.getHeader().getModifiedDate()));
				}
				if (resource.getHeader().getAttachments() != null) {
					// addAttachment may return a different file instance, and the next check
					// rejects a null result.
					file = addAttachment(libraryModule, file, resource.getHeader().getAttachments());
				}
				if (file == null) {
					throw new IllegalArgumentException("attachment not found");
				}
				IResourceDefinition resourceDefinition = null;
				// The definition is found by name in the parent library, or in the library of the
				// parent folder when the parent is a folder.
				if (resource.getHeader().getResourceDefinition() != null) {
					if (parentLibrary != null) {
						resourceDefinition = libraryModule.getResourceDefinition(iContext, parentLibrary, resource.getHeader().getResourceDefinition().getName());
					} else {
						resourceDefinition = libraryModule.getResourceDefinition(iContext, parentFolder.getLibrary(), resource.getHeader().getResourceDefinition().getName());
					}
				}
				if (resourceDefinition != null) {
					file.setDefinition(resourceDefinition);
					file = setDefinitionValue(libraryModule, file, resourceDefinition, resource.getBody());
				}
				// The save comes after the definition values are set and before history, so the
				// history is applied to a stored file.
				file.save(iContext);
				if (resource.getHistory() != null) {
					file = setHistoryILibraryModule(libraryModule, file, resource.getHistory(), login);
				}
			} else {
				throw new IllegalArgumentException("Resource protocol-uri incorrect");
			}
		} else {
			throw new IllegalArgumentException("Resource header incorrect");
		}
		return file;
	}

	private IFolder createFolder(ILibraryModule libraryModule, ILibrary parentLibrary, IFolder parentFolder, Resource resource) throws Exception {
		IFolder folder = null;
		if (resource.getHeader() != null) {
			String folderName = resource.getHeader().getName();
			if (folderName != null) {
				if (parentFolder != null) {
					folder = libraryModule.createFolder(iContext, parentFolder, folderName);
				} else {
					if (parentLibrary != null) {
						folder = libraryModule.createFolder(iContext, parentLibrary, folderName);
					} else {
						throw new IllegalArgumentException("Parent folder incorrect");
					}
				}
				// The description is copied as given, with no check for null.
				folder.setDescription(resource.getHeader().getDescription());
			} else {
				throw new IllegalArgumentException("Incorrect folder name");
			}
		} else {
			throw new IllegalArgumentException("Resource header incorrect");
		}
		return folder;
	}

}
