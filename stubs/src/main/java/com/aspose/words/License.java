// Stand-in for Aspose's License (words): no licence is accepted, so the library runs in evaluation mode
package com.aspose.words;

public class License {

	public void setLicense(java.io.InputStream stream) throws Exception {
		throw new IllegalStateException("Aspose licence refused: evaluation mode");
	}
}
