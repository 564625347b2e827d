// Stand-in for the SDK's directory module: the users and contexts of the directory (CoreModule's)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.modules.IDirectoryModule;

public class DirectoryModuleImpl extends CoreModule implements IDirectoryModule {

	private static final long serialVersionUID = 1L;
}
