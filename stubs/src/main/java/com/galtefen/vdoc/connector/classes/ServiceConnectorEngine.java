// Stand-in for the connectors' engine: calls the method of the event the execution context holds
package com.galtefen.vdoc.connector.classes;

import com.galtefen.vdoc.connector.definition.xml.Event;

import java.util.Map;

public class ServiceConnectorEngine {

	/** the answer of the event's method to the context (event, parent, document objects) */
	public static boolean callServiceConnectorMethod(Map<String, Object> context, boolean frontEnd) {
		return ((Event) context.get("event")).getMethod().test(context);
	}
}
