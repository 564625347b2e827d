// Stand-in for the site designer's block definition: a named block of a form, with its blocks and components
package com.galtefen.easysite.content.definitions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlockDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String label;

	private final List<Object> children = new ArrayList<Object>();

	private String script;

	public BlockDefinition(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/** the script of the form (its functions answer the document's events) */
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/** blocks and components, in order */
	public List<Object> getChildren() {
		return children;
	}

	public List<ComponentDefinition> findAllComponentDefinition() {
		List<ComponentDefinition> found = new ArrayList<ComponentDefinition>();
		for (Object child : children) {
			if (child instanceof ComponentDefinition) {
				found.add((ComponentDefinition) child);
			} else {
				found.addAll(((BlockDefinition) child).findAllComponentDefinition());
			}
		}
		return found;
	}
}
