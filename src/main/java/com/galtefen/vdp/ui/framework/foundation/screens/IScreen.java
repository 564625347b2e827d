package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

/** a screen a navigator opens, shows and closes */
public interface IScreen {

	boolean open(NavigateContext context);

	/**
	 * Rendering failures come out as RenderException, not through the returned writable.
	 */
	IWritable render() throws RenderException;
}
