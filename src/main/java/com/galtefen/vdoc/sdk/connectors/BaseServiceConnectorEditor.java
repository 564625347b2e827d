package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

import java.io.Serializable;

/**
 * The designer's editor of a connector's configuration: a sheet over the document of the configuration's fields, in
 * the context (workflow, task, action, form, property) the connector is set on. T: the type of the edited element.
 */
public abstract class BaseServiceConnectorEditor<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private CoreDocument document;

	private CtlAbstractSheet sheet;

	private Object parentContext;

	/** called by the designer before onAfterLoad */
	public void setUp(CoreDocument document, CtlAbstractSheet sheet, Object parentContext) {
		this.document = document;
		this.sheet = sheet;
		this.parentContext = parentContext;
	}

	/**
	 * @return false to refuse the screen
	 */
	public boolean onAfterLoad() {
		return true;
	}

	public AbstractDocument getDocument() {
		return document;
	}

	/** the configuration edited */
	public Resource getResource() {
		return document.getResource();
	}

	public CtlAbstractSheet getSheet() {
		return sheet;
	}

	public Object getParentContext() {
		return parentContext;
	}
}
