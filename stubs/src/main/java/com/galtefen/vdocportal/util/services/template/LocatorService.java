// Stand-in for the portal's template locator: the URIs of the portal's templates and actions
package com.galtefen.vdocportal.util.services.template;

import javax.servlet.jsp.JspException;

import org.apache.turbine.util.RunData;

public class LocatorService {

	/**
	 * @return the portal's base URI: context path and /portal
	 */
	public static String getDynamicURI(RunData data, String template, String action, String parameters, String anchor) throws JspException {
		return data.getContextPath() + "/portal";
	}

	public static String getDynamicURITemplate(RunData data, String template) throws JspException {
		return getDynamicURI(data, null, null, null, null) + "/template/" + template;
	}

	public static String getDynamicURITemplateAction(RunData data, String template, String action) throws JspException {
		return getDynamicURITemplate(data, template) + "/action/" + action;
	}
}
