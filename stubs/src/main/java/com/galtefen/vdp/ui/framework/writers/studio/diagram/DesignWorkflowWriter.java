// Stand-in for the UI framework's writer of a process diagram: the script that hands the client its elements
package com.galtefen.vdp.ui.framework.writers.studio.diagram;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.util.ArrayList;
import java.util.List;

public class DesignWorkflowWriter implements IWritable {

	private String recipient;

	private String part;

	private final List<IWritable> contents = new ArrayList<IWritable>();

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public void addContent(IWritable content) {
		if (content != null) {
			contents.add(content);
		}
	}

	/** the elements are added to the diagram of the part, each by its own script */
	public String toHtml() {
		StringBuilder script = new StringBuilder("container.setRecipient('" + recipient + "','" + part + "');");
		for (IWritable content : contents) {
			script.append(content.toHtml());
		}
		return script.toString();
	}

	public String toString() {
		return toHtml();
	}
}
