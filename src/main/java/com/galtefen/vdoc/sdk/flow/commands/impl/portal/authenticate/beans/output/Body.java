/*
 * Body element of the authenticate output, holding the token that CommandOutput writes inside it.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output;

import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output.body.Token;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("body")
public class Body {

	private final Token token;

	public Body(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}
}
