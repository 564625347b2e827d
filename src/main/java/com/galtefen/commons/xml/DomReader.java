/*
 * Parses XML into a DOM with a parser set to refuse any DOCTYPE, and wraps parser errors as
 * IOException.
 */
package com.galtefen.commons.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DomReader {

	/**
	 * @return the XML document read from the stream (no DTD, no external entities)
	 */
	public static Document stdRead(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// With this feature, any document holding a DOCTYPE fails with a SAXException, so DTDs
			// and the entities declared in them are never loaded.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return the XML document of the file
	 */
	public static Document stdReadFile(String path) throws IOException {
		// The stream is closed when parsing ends, whether or not parsing succeeds.
		try (InputStream in = new FileInputStream(path)) {
			return stdRead(in);
		}
	}
}
