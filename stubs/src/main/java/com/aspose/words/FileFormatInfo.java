// Stand-in for Aspose Words' FileFormatInfo: the load format found (10 .doc, 20 .docx, 50 .odt, 255 unknown)
package com.aspose.words;

public class FileFormatInfo {

	private final int loadFormat;

	FileFormatInfo(int loadFormat) {
		this.loadFormat = loadFormat;
	}

	public int getLoadFormat() {
		return loadFormat;
	}
}
