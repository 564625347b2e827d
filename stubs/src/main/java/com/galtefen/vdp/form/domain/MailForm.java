// Stand-in for the process engine's mail form: a body with ${property} expressions, active or not, its extensions
package com.galtefen.vdp.form.domain;

import com.galtefen.vdoc.sdk.interfaces.IMailForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MailForm implements IMailForm {

	private final String body;

	private boolean active = true;

	private final List<String> extensions = new ArrayList<>();

	public MailForm(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Collection<String> getExtensionClassesNames(boolean active) {
		return extensions;
	}
}
