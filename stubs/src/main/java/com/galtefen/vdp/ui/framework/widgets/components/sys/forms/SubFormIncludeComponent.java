// Stand-in for the UI framework's sub-form included in a form
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;

public class SubFormIncludeComponent extends FragmentComponent {

	private static final long serialVersionUID = 1L;

	protected Form form;

	public Form getForm() {
		return form;
	}

	public FragmentComponent getSubFormWidget() {
		return this;
	}
}
