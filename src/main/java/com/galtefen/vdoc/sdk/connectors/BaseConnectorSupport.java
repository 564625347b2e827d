package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the service and treatment connectors share: messages and the ${property} expressions of a resource.
 */
class BaseConnectorSupport {

	private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]+)\\}");

	static IWorkflowModule workflowModule() {
		return Modules.getWorkflowModule();
	}

	static String staticString(String key, String language, String[] parameters) {
		return LocalizationMap.getString(key, language == null ? LocalizationMap.getDefaultLocal() : language, parameters);
	}

	/**
	 * @return the text, each ${name} replaced by the value of the resource's property (sys_Reference: its reference),
	 *         written as HTML text when html
	 */
	static String evaluate(String text, IResource resource, boolean html) {
		if (text == null || resource == null) {
			return text;
		}
		Matcher matcher = EXPRESSION.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1).trim();
			Object value = "sys_Reference".equals(name) ? resource.getName() : resource.getValue(name);
			if (value instanceof IUser) {
				value = ((IUser) value).getFullName();
			}
			String string = value == null ? "" : value.toString();
			matcher.appendReplacement(result, Matcher.quoteReplacement(html ? HTMLUtils.getHTMLString(string) : string));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
