// Stand-in for the process engine's form of a workflow: its name, extension classes and layout (read from the process definitions)
package com.galtefen.vdp.form.domain;

import com.galtefen.easysite.content.definitions.BlockDefinition;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Form implements IForm, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String extensionClass;

	private final BlockDefinition layout;

	/** the workflow it belongs to */
	private final transient IProtocolSupport parentContext;

	/** the formulas deciding who may abort, remind, inform and delegate, by rule name */
	private final Map<String, String> rules = new HashMap<String, String>();

	public Form(String name, String extensionClass, BlockDefinition layout, IProtocolSupport parentContext) {
		this.name = name;
		this.parentContext = parentContext;
		this.extensionClass = extensionClass;
		this.layout = layout;
	}

	public String getName() {
		return name;
	}

	public String getExtensionClass() {
		return extensionClass;
	}

	public BlockDefinition getLayout() {
		return layout;
	}

	public IProtocolSupport getParentContext() {
		return parentContext;
	}

	public Map<String, String> getRules() {
		return rules;
	}
}
