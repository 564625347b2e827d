package com.galtefen.commons.scripts;

import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript (Rhino) run on the current thread: construct() evaluates the code, call() runs one of its
 * functions, release() ends the run. The script reaches Java classes (Packages, importPackage).
 */
public class JScriptShell {

	private final String code;

	private Context context;

	private Scriptable scope;

	public JScriptShell(byte[] code) {
		this.code = new String(code, StandardCharsets.UTF_8);
	}

	public void construct() {
		context = Context.enter();
		scope = new ImporterTopLevel(context);
		context.evaluateString(scope, code, "script", 1, null);
	}

	/**
	 * @return the function's result as a Java object
	 */
	public Object call(String functionName, Object[] args) {
		Object function = scope.get(functionName, scope);
		if (!(function instanceof Function)) {
			throw new IllegalArgumentException("The script has no function " + functionName);
		}
		Object result = ((Function) function).call(context, scope, scope, args == null ? new Object[0] : args);
		return Context.jsToJava(result, Object.class);
	}

	public void release() {
		if (context != null) {
			Context.exit();
			context = null;
		}
	}
}
