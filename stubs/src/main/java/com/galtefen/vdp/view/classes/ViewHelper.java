// Stand-in for the view helper: field groups to and from XML bytes
package com.galtefen.vdp.view.classes;

import com.galtefen.vdp.views.query.Fieldgroup;
import com.thoughtworks.xstream.XStream;

import java.nio.charset.StandardCharsets;

public class ViewHelper {

	private static XStream xstream() {
		XStream xstream = new XStream();
		xstream.allowTypes(new Class[] { Fieldgroup.class });
		return xstream;
	}

	public static byte[] marshall(Fieldgroup fieldgroup) {
		return xstream().toXML(fieldgroup).getBytes(StandardCharsets.UTF_8);
	}

	public static Fieldgroup unmarshall(byte[] bytes) {
		return (Fieldgroup) xstream().fromXML(new String(bytes, StandardCharsets.UTF_8));
	}
}
