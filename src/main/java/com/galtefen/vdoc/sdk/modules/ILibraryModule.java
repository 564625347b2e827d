package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import java.io.File;
import java.util.Collection;

public interface ILibraryModule extends IBaseLibraryModule {

	public IAttachment addAttachment(IFile file, File ioFile) throws Exception;

	public Collection<? extends IAttachment> getAttachments(IFile file);

	public IFile createFile(IContext context, IFolder folder, String name, String description, byte[] content);

	public IFile createFile(IContext context, ILibrary library, String name, String description, byte[] content);

	public IFile getFile(IStorageKey id);

	public IFile getFile(String id);
}
