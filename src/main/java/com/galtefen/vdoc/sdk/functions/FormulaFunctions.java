package com.galtefen.vdoc.sdk.functions;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.formula.functions.xml.Argument;
import com.galtefen.vdoc.formula.functions.xml.Function;
import com.galtefen.vdp.workflow.classes.IFormulaContext;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The formula functions declared in &lt;functions&gt; files, by name; evaluates the calls @Name(arg; arg) of formulas.
 */
public class FormulaFunctions {

	private static final Map<String, FormulaFunction> FUNCTIONS = new ConcurrentHashMap<String, FormulaFunction>();

	private static final Pattern CALL = Pattern.compile("\\s*@(\\w+)\\((.*)\\)\\s*", Pattern.DOTALL);

	/**
	 * Registers the functions of a declaration file
	 */
	@SuppressWarnings("unchecked")
	public static void load(InputStream in) {
		XStream xstream = new XStream();
		xstream.allowTypes(new Class[] { ArrayList.class, Function.class, Argument.class });
		// "class" names the function's class, not a type of XStream
		xstream.aliasSystemAttribute(null, "class");
		xstream.processAnnotations(Function.class);
		xstream.alias("functions", ArrayList.class);
		for (Function function : (List<Function>) xstream.fromXML(in)) {
			FUNCTIONS.put(function.getName(), new FormulaFunction(function));
		}
	}

	public static FormulaFunction getFunction(String name) {
		return FUNCTIONS.get(name);
	}

	/**
	 * Evaluates a call @Name(arg; arg): arguments are "texts", numbers, true or false
	 */
	public static Object evaluate(String call, IFormulaContext context) {
		Matcher matcher = CALL.matcher(call);
		if (!matcher.matches()) {
			throw new VDocException("LG_FORMULA_SYNTAX_ERROR", new String[] { call });
		}
		List<Object> arguments = new ArrayList<Object>();
		String text = matcher.group(2).trim();
		if (!text.isEmpty()) {
			// the semicolons outside quotes separate the arguments
			for (String argument : text.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
				arguments.add(literal(argument.trim()));
			}
		}
		return call(matcher.group(1), context, arguments.toArray());
	}

	/**
	 * Executes the function of the name on the values of its arguments
	 */
	public static Object call(String name, IFormulaContext context, Object... arguments) {
		FormulaFunction function = FUNCTIONS.get(name);
		if (function == null) {
			throw new VDocException("LG_FORMULA_FUNCTION_UNKNOWN", new String[] { name });
		}
		return function.execute(context, arguments);
	}

	private static Object literal(String text) {
		if (text.startsWith("\"")) {
			return text.substring(1, text.length() - 1);
		} else if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		} else if (text.matches("-?\\d+")) {
			return Long.valueOf(text);
		} else if (text.matches("-?\\d*\\.\\d+")) {
			return Double.valueOf(text);
		}
		throw new VDocException("LG_FORMULA_SYNTAX_ERROR", new String[] { text });
	}
}
