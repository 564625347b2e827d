// Stand-in for the UI framework's paragraph view (a list view on a phone)
package com.galtefen.vdp.ui.framework.widgets;

public class CtlParagraphView extends CtlListView {

	private static final long serialVersionUID = 1L;
}
