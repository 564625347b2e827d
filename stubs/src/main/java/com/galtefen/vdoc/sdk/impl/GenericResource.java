// Stand-in for the SDK's resource of a screen that is not a document (a form, sheet or wizard of the navigation)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

public abstract class GenericResource implements IResource {

	public abstract AbstractDocument getDocument();
}
