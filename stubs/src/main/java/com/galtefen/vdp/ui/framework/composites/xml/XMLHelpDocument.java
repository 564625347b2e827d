// Stand-in for the UI framework's help screen of a document: the help of the section asked, in a box
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import java.io.Serializable;
import java.util.HashMap;

public class XMLHelpDocument {

	/** the help of the section (helpid) of the document's workflow */
	public static void open(HashMap<String, Serializable> msg) {
		CoreDocument document = (CoreDocument) (Object) msg.get("document");
		String workflow = document == null || document.getWorkflow() == null ? "" : document.getWorkflow().getLabel();
		Navigator.getNavigator().getRootNavigator().showAlertBox("LG_HELP: " + workflow + " " + msg.get("helpid"));
	}
}
