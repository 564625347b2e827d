// Stand-in for the UI framework's writer of a page header: user and page title
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdp.ui.framework.template.TemplateWriter;

public class CtlHeaderWriter extends TemplateWriter {

	/** the texts are already HTML */
	public void setUser(String user) {
		put("user", user);
	}

	public void setFullname(String fullname) {
		put("fullname", fullname);
	}

	public void setLabel(String label) {
		put("label", label);
	}

	public void setNavbar(String navbar) {
		put("navbar", navbar);
	}
}
