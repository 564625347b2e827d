/*
 * XStream converter that writes a Map as one child element per entry, named by the key and holding
 * the value as text. It reads such children back into a map of strings.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.workflow.view.beans.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of a definition in the view commands: one child element per entry, named by its key.
 */
public class DefinitionContentConverter implements Converter {

	public boolean canConvert(Class type) {
		// Any Map subtype matches, not just one map class.
		return type != null && Map.class.isAssignableFrom(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
			writer.startNode(String.valueOf(entry.getKey()));
			// A null value is written as empty text.
			writer.setValue(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
			writer.endNode();
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// LinkedHashMap keeps the children in document order. A repeated element name keeps its
		// last value at its first position.
		Map<String, String> content = new LinkedHashMap<String, String>();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			content.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}
		return content;
	}
}
