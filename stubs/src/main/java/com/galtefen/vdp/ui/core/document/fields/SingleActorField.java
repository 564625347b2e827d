// Stand-in for the document core's SingleActorField (shown as a text box of its value)
package com.galtefen.vdp.ui.core.document.fields;

public class SingleActorField extends TextBoxField {

	private static final long serialVersionUID = 1L;
}
