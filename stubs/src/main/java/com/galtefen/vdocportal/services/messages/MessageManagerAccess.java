// Stand-in for the portal's message manager: the error messages to show on the next page, kept in the session
package com.galtefen.vdocportal.services.messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.turbine.util.RunData;

public class MessageManagerAccess {

	@SuppressWarnings("unchecked")
	public static void putError(RunData data, String key, String argument) {
		if (data == null) {
			return;
		}
		List<String[]> errors = (List<String[]>) data.getSession().getAttribute("portalErrors");
		if (errors == null) {
			errors = new ArrayList<String[]>();
			data.getSession().setAttribute("portalErrors", errors);
		}
		errors.add(new String[] { key, argument });
	}
}
