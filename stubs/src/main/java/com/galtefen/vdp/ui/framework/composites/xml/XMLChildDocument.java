// Stand-in for the UI framework's child document: the screen of a table row, with its body
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.foundation.Component;

public abstract class XMLChildDocument extends Component {

	private static final long serialVersionUID = 1L;

	public abstract CustomSubFormController getBody();
}
