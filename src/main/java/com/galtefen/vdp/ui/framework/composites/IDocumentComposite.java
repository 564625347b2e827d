package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.core.providers.IProcessDocumentProvider;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;

/** a screen showing a process document: its button bars, header and body */
public interface IDocumentComposite {

	/**
	 * Top bar holds local and save/close buttons; bottom bar holds the transition buttons.
	 */
	NamedContainer getTopButtonsContainer();

	NamedContainer getBottomButtonsContainer();

	CustomSubFormController getHeader();

	CustomSubFormController getBody();

	IProcessDocumentProvider getProvider();
}
