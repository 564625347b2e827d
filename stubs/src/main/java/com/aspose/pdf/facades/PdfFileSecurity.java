// Stand-in for Aspose Pdf's PdfFileSecurity: the PDF of the input written to the output with the privilege's permissions
// (PDFBox: an owner password of its own, no user password)
package com.aspose.pdf.facades;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

public class PdfFileSecurity {

	private final InputStream input;

	private final OutputStream output;

	private DocumentPrivilege privilege = DocumentPrivilege.getAllowAll();

	public PdfFileSecurity(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public void setPrivilege(DocumentPrivilege privilege) {
		this.privilege = privilege;
	}

	public void close() throws Exception {
		try (PDDocument document = PDDocument.load(input)) {
			AccessPermission permission = new AccessPermission();
			permission.setCanExtractContent(privilege.isAllowCopy());
			permission.setCanPrint(privilege.isAllowPrint());
			permission.setCanModify(privilege.isAllowModifyContents());
			StandardProtectionPolicy policy = new StandardProtectionPolicy(UUID.randomUUID().toString(), "", permission);
			policy.setEncryptionKeyLength(128);
			document.protect(policy);
			document.save(output);
		}
	}
}
