// Stand-in for the UI framework's template writer: named parts of a page written in order
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateWriter implements IWritable {

	protected final Map<String, List<Object>> parts = new LinkedHashMap<String, List<Object>>();

	protected void put(String part, Object content) {
		parts.remove(part);
		add(part, content);
	}

	protected void add(String part, Object content) {
		if (content != null) {
			parts.computeIfAbsent(part, key -> new ArrayList<Object>()).add(content);
		}
	}

	protected String part(String part) {
		StringBuilder html = new StringBuilder();
		for (Object content : parts.getOrDefault(part, new ArrayList<Object>())) {
			html.append(content instanceof IWritable ? ((IWritable) content).toHtml() : String.valueOf(content));
		}
		return html.toString();
	}

	/** each part in a div of its name, in the order they were given */
	public String toHtml() {
		StringBuilder html = new StringBuilder();
		for (String name : parts.keySet()) {
			String content = part(name);
			if (!content.isEmpty()) {
				html.append("<div class=\"").append(name).append("\">").append(content).append("</div>\n");
			}
		}
		return html.toString();
	}
}
