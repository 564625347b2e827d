/*
 * Token element of the authenticate output. Its key is written as the element's text rather than
 * as a child element or an attribute.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output.body;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("token")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "key" })
public class Token {

	private final String key;

	public Token(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
