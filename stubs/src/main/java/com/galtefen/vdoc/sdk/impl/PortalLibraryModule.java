// Stand-in for 036_impl's PortalLibraryModule while 036 is not in the build: what 005's library transformer calls
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;

import java.io.InputStream;

public abstract class PortalLibraryModule extends PortalModule implements ILibraryModule {

	private static final long serialVersionUID = 1L;

	public abstract IAttachment addAttachment(IFile file, String fileName, InputStream inputStream) throws Exception;
}
