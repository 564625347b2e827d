/*
 * The writer gathers the pieces of a document screen through two kinds of call. Each setter fills
 * one slot, such as the help, print and back actions, the title or the header form. The add
 * methods take the button containers, the history and activity widgets and the body.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;

/** writes the inside of a document screen: title, buttons, header, history, activities, body */
public interface IDocumentInnerWriter {

	void setActionhelp(CtlAbstractAction help);

	void setLabel(String label);

	/**
	 * The title as a container of widgets instead of plain text.
	 */
	void setLabel(Container label);

	void addButtons(NamedContainer buttons);

	void setPrint(CtlAbstractAction print);

	void setBacktoparent(CtlAbstractAction backToParent);

	void setDocumentHeader(CustomSubFormController header);

	void addHistorySection(Widget section);

	void addActivitySection(Widget section);

	void addWkbuttons(NamedContainer buttons);

	void addSections(IWritable body);
}
