package com.galtefen.vdoc.connectors.aspose.helpers;

/**
 * The Aspose licence of the connectors: none ships, so the libraries run in evaluation mode.
 */
public class AsposeLicenseHelper {

	private AsposeLicenseHelper() {
	}

	/**
	 * @return the licence's bytes: none
	 */
	public static byte[] getLicenseBytes() {
		return new byte[0];
	}
}
