// Stand-in for Aspose Words' Font: the style of the text a DocumentBuilder inserts
package com.aspose.words;

public class Font {

	private int styleIdentifier;

	public int getStyleIdentifier() {
		return styleIdentifier;
	}

	public void setStyleIdentifier(int styleIdentifier) {
		this.styleIdentifier = styleIdentifier;
	}
}
