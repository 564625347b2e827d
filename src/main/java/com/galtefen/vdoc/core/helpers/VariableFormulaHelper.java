/*
 * Expands ${name} placeholders with values from a formula context, formatted by the given service.
 * A null text or context returns the text untouched.
 */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts holding variables: ${name} is replaced by the value of the name in the formula context.
 */
public class VariableFormulaHelper {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	public static String evaluateString(String text, ResourceFormulaContext context, IFormatService format) {
		if (text == null || context == null) {
			return text;
		}
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps $ and \ literal, so a value '$5' is not read as a group
			// reference. An unclosed ${ stays as it is.
			matcher.appendReplacement(result, Matcher.quoteReplacement(ConverterService.convert(context.getValue(matcher.group(1)), format)));
		}
		return matcher.appendTail(result).toString();
	}
}
