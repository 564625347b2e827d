// Stand-in for the commons library's script code: the source of a form script
package com.galtefen.commons.scripts;

import java.nio.charset.StandardCharsets;

public class ScriptCode {

	private final String source;

	private ScriptCode(String source) {
		this.source = source;
	}

	public static ScriptCode get(byte[] code, int version) {
		return new ScriptCode(new String(code, StandardCharsets.UTF_8));
	}

	public String getSource() {
		return source;
	}
}
