// Stand-in for the connectors' engine (no front-end connector is configured)
package com.galtefen.vdoc.connector.classes;

import java.util.Map;

public class ServiceConnectorEngine {

	public static boolean callServiceConnectorMethod(Map<String, Object> context, boolean frontEnd) {
		return true;
	}
}
