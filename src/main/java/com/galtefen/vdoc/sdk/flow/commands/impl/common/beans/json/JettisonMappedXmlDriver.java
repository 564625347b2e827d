/*
 * XStream driver that reads JSON by building a DOM tree from it and handing that tree to a
 * DomReader, while writing goes through XStream's JsonWriter. fill walks an object's members, add
 * turns one member into an element, and text renders a scalar value, so fill and add recurse down
 * nested objects.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.json;

import com.thoughtworks.xstream.io.AbstractDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.json.JsonWriter;
import com.thoughtworks.xstream.io.xml.DomReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.stream.JsonParsingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JSON flows in the mapped convention: {"root":{"child":"text","@attribute":"value","list":[...]}}.
 */
public class JettisonMappedXmlDriver extends AbstractDriver {

	public HierarchicalStreamReader createReader(Reader in) {
		try {
			JsonObject json = Json.createReader(in).readObject();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The outer object must hold a single member, as a DOM document takes only one root
			// element.
			fill(document, document, json);
			return new DomReader(document, getNameCoder());
		} catch (JsonParsingException | ParserConfigurationException e) {
			// Malformed JSON or a parser setup failure surfaces as XStream's StreamException.
			throw new StreamException(e);
		}
	}

	public HierarchicalStreamReader createReader(InputStream in) {
		return createReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public HierarchicalStreamWriter createWriter(Writer out) {
		return new JsonWriter(out);
	}

	public HierarchicalStreamWriter createWriter(OutputStream out) {
		return createWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	private static void fill(Document document, Node parent, JsonObject json) {
		for (Map.Entry<String, JsonValue> entry : json.entrySet()) {
			// A key starting with @ becomes an attribute of the current element, e.g.
			// {"a":{"@id":7}} gives <a id="7"/>.
			if (entry.getKey().startsWith("@") && parent instanceof Element) {
				((Element) parent).setAttribute(entry.getKey().substring(1), text(entry.getValue()));
			} else if (entry.getValue() instanceof JsonArray) {
				// Each array item becomes a sibling element of the same name: {"t":["x","y"]}
				// gives <t>x</t><t>y</t>.
				for (JsonValue item : (JsonArray) entry.getValue()) {
					add(document, parent, entry.getKey(), item);
				}
			} else {
				add(document, parent, entry.getKey(), entry.getValue());
			}
		}
	}

	private static void add(Document document, Node parent, String name, JsonValue value) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		if (value instanceof JsonObject) {
			fill(document, element, (JsonObject) value);
		} else if (value != JsonValue.NULL) {
			element.setTextContent(text(value));
		}
	}

	private static String text(JsonValue value) {
		// Strings give their content without quotes; numbers, true and false give their JSON
		// spelling, e.g. 2.5 gives "2.5".
		return value instanceof JsonString ? ((JsonString) value).getString() : value.toString();
	}
}
