// Stand-in for the UI framework's XML document screen: the process document screen (treatment/edit) on its instance
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.providers.ProcessDocumentProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class XMLDocument extends CtlAbstractDocument {

	private static final long serialVersionUID = 1L;

	private boolean loaded;

	public XMLDocument(INavigateContext context) {
		this.context = (NavigateContext) context;
	}

	/**
	 * the document and its rules, loaded on the instance the context names (object, or its treatment and activity parameters); the
	 * field controls then show the loaded values
	 */
	public void init(Element screenElement) {
		docController = new CoreDocument();
		provider = new ProcessDocumentProvider(docController);
		Map<String, Object> msg = new HashMap<String, Object>(context.getParameterMap());
		if (context.getObjectName() != null && msg.get("treatment") == null) {
			msg.put("treatment", context.getObjectName());
		}
		loaded = form_onLoad(msg);
		if (loaded) {
			docController.updateWidgets();
		}
	}

	public boolean open(NavigateContext context) {
		this.context = context;
		init(getNavigator().getScreenElement(context));
		return loaded;
	}
}
