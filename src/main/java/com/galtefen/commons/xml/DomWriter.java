/*
 * Serializes a DOM node as UTF-8 XML through an identity transformer, either to a stream or to a
 * byte array.
 */
package com.galtefen.commons.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class DomWriter {

	/**
	 * @param indent true to indent the elements
	 */
	public static void stdWrite(Node node, OutputStream out, boolean indent) throws IOException {
		try {
			// A transformer made without a stylesheet copies the node unchanged. Its errors come
			// back as IOException, so callers handle one exception type.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.transform(new DOMSource(node), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static byte[] stdWriteToBytes(Node node, boolean indent) throws IOException {
		// Buffers the whole output in memory, and the caller gets the bytes only after the write
		// is complete.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		stdWrite(node, out, indent);
		return out.toByteArray();
	}
}
