// Stand-in for the UI framework's writer of a form's entries
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;

public class CtlCustomSubFormControllerWriter extends TemplateWriter implements ICustomSubFormControllerWriter {

	public void addContent(IWritable content) {
		add("form", content);
	}

	public void addContent(String content) {
		add("form", content);
	}
}
