// Stand-in for the document core's script context: a form script run by Rhino, its functions called by name
package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.scripts.ScriptCode;

import java.util.HashSet;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptContext {

	private final ScriptableObject scope;

	public ScriptContext(FormContext formContext) {
		Context cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "form", Context.javaToJS(formContext, scope));
		} finally {
			Context.exit();
		}
	}

	public void exec(ScriptCode code) {
		eval(code.getSource());
	}

	public Object eval(String source) {
		Context cx = Context.enter();
		try {
			return unwrap(cx.evaluateString(scope, source, "form", 1, null));
		} finally {
			Context.exit();
		}
	}

	public HashSet<String> getFunctionNames() {
		HashSet<String> names = new HashSet<String>();
		for (Object id : scope.getIds()) {
			if (scope.get(id.toString(), scope) instanceof Function) {
				names.add(id.toString());
			}
		}
		return names;
	}

	public Object call(String name, Object[] args) {
		Context cx = Context.enter();
		try {
			Object function = scope.get(name, scope);
			if (!(function instanceof Function)) {
				return null;
			}
			Object[] jsArgs = args == null ? new Object[0] : new Object[args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = Context.javaToJS(args[i], scope);
			}
			return unwrap(((Function) function).call(cx, scope, scope, jsArgs));
		} finally {
			Context.exit();
		}
	}

	private static Object unwrap(Object value) {
		return value instanceof NativeJavaObject ? ((NativeJavaObject) value).unwrap() : value instanceof Scriptable ? null : value;
	}
}
