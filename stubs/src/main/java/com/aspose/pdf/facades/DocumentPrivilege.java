// Stand-in for Aspose Pdf's DocumentPrivilege: what a PDF reader may do with the document
package com.aspose.pdf.facades;

public class DocumentPrivilege {

	private boolean allowCopy = true;

	private boolean allowPrint = true;

	private boolean allowModifyContents = true;

	/**
	 * Only three permissions here. Aspose's privilege has more.
	 */
	public static DocumentPrivilege getAllowAll() {
		return new DocumentPrivilege();
	}

	public boolean isAllowCopy() {
		return allowCopy;
	}

	public void setAllowCopy(boolean allowCopy) {
		this.allowCopy = allowCopy;
	}

	public boolean isAllowPrint() {
		return allowPrint;
	}

	public void setAllowPrint(boolean allowPrint) {
		this.allowPrint = allowPrint;
	}

	public boolean isAllowModifyContents() {
		return allowModifyContents;
	}

	public void setAllowModifyContents(boolean allowModifyContents) {
		this.allowModifyContents = allowModifyContents;
	}
}
