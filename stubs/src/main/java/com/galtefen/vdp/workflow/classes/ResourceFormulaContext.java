// Stand-in for the workflow formulas' context of a resource: the user, the resource and the names a formula reads
package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.ui.core.document.FormContext;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class ResourceFormulaContext implements IFormulaContext, Serializable {

	private static final long serialVersionUID = 1L;

	protected final IUser user;

	protected final IResource resource;

	protected final Set<String> keys = new LinkedHashSet<String>();

	public ResourceFormulaContext(IUser user, IResource resource) {
		this.user = user;
		this.resource = resource;
		addKey("iUser");
		addKey("iResource");
	}

	public void addKey(String key) {
		keys.add(key);
	}

	public Object getObject(String prefix) {
		switch (prefix) {
		case "iUser":
			return user;
		case "iResource":
			return resource;
		default:
			return null;
		}
	}

	/** a name of a formula: the form's value when a form is shown, else the resource's */
	public Object getValue(String name) {
		Object formContext = keys.contains("formContext") ? getObject("formContext") : null;
		if (formContext instanceof FormContext) {
			return ((FormContext) formContext).get(name);
		}
		return resource == null ? null : resource.getValue(name);
	}
}
