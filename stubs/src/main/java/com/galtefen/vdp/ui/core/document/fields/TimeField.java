// Stand-in for the document core's TimeField (shown as a text box of its value)
package com.galtefen.vdp.ui.core.document.fields;

public class TimeField extends TextBoxField {

	private static final long serialVersionUID = 1L;
}
