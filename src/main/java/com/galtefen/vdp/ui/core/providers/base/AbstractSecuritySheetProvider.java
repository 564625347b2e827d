package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.IDocumentProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;

import org.w3c.dom.Element;

/** provides a sheet screen with its document: the fields of its pages, loaded from and saved to the object it shows */
public abstract class AbstractSecuritySheetProvider extends Component implements IDocumentProvider {

	private static final long serialVersionUID = 1L;

	protected INavigateContext context;

	protected AbstractDocument document;

	protected CtlAbstractSheet abstractSheet;

	public AbstractSecuritySheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		this.context = context;
		this.document = document;
		this.abstractSheet = abstractSheet;
	}

	public AbstractDocument getDocument() {
		return document;
	}

	/** the fields of the pages, each given its value by load, then the document unchanged */
	public void readyState() {
		for (CtlAbstractSheetPage page : abstractSheet.getPages()) {
			document.load(page, page.getFields());
			for (Element element : page.getFields()) {
				load(document.getAbstractFieldByName(element.getAttribute("name")), element);
			}
		}
		document.readyState();
	}

	/** each shown page */
	public boolean validate(boolean validateDocument) {
		boolean valid = true;
		for (CtlAbstractSheetPage page : abstractSheet.getPages()) {
			if (!page.isHidden() && !validate(validateDocument, page)) {
				valid = false;
			}
		}
		return valid;
	}

	public boolean validate(boolean validateDocument, ISection updatedSection) {
		return document.validateSection(validateDocument, updatedSection);
	}

	public boolean hasChanged() {
		return document.hasChanged();
	}

	/** saves the permissions changed on the sheet's security tab; the sheets built here have none */
	protected void saveSecurity() {
	}

	public abstract boolean load(AbstractField field, Element element);

	public abstract boolean save();
}
