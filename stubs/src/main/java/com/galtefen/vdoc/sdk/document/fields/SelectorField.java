// Stand-in for the SDK's selector field: a field whose value is picked in a selector, shown as a text box
package com.galtefen.vdoc.sdk.document.fields;

import com.galtefen.vdp.ui.core.document.fields.TextBoxField;

public class SelectorField extends TextBoxField {

	private static final long serialVersionUID = 1L;
}
