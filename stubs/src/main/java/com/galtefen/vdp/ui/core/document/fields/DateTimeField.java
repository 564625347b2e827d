// Stand-in for the document core's DateTimeField (shown as a text box of its value)
package com.galtefen.vdp.ui.core.document.fields;

public class DateTimeField extends TextBoxField {

	private static final long serialVersionUID = 1L;
}
