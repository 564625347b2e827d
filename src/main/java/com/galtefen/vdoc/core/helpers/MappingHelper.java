/*
 * Converts mapping expressions to and from UTF-8 XML with XStream.
 */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.thoughtworks.xstream.XStream;

import java.nio.charset.StandardCharsets;

/**
 * Mapping expressions to and from XML bytes.
 */
public class MappingHelper {

	/**
	 * A fresh XStream is built per call, with Mappingexpression allowed, so no state carries
	 * between conversions.
	 */
	private static XStream xstream() {
		XStream xstream = new XStream();
		xstream.allowTypes(new Class[] { Mappingexpression.class });
		return xstream;
	}

	public static byte[] marshall(Mappingexpression mappingexpression) {
		return xstream().toXML(mappingexpression).getBytes(StandardCharsets.UTF_8);
	}

	public static Mappingexpression unmarshall(byte[] bytes) {
		return (Mappingexpression) xstream().fromXML(new String(bytes, StandardCharsets.UTF_8));
	}
}
