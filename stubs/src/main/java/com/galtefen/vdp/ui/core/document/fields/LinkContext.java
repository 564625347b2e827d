// Stand-in for the document core's link context: a table field and the document of its new line
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.io.Serializable;

public class LinkContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IFieldControl tableField;

	private final CoreDocument linkedDocument;

	public LinkContext(IFieldControl tableField, CoreDocument linkedDocument) {
		this.tableField = tableField;
		this.linkedDocument = linkedDocument;
	}

	public IFieldControl getTableField() {
		return tableField;
	}

	public CoreDocument getLinkedDocument() {
		return linkedDocument;
	}

	public ResourceDefinition getLinkedResourceDefinition() {
		return linkedDocument.getResourceDefinition();
	}
}
