/*
 * Shows the revision and comment options only while the PDF export field is checked. A change
 * listener on that field and a direct call during load both run the same toggle, before the parent
 * load sets up the file selection widgets.
 */
package com.galtefen.vdoc.connectors.aspose.editors;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;

public class WordValorizationServiceConnectorEditor extends AsposeServiceConnectorEditor {
	
	@Override
	public boolean onAfterLoad() {
		AbstractField outputExportPDFField = getDocument().getAbstractFieldByName(FLD_OUTPUT_EXPORT_PDF);
		if (outputExportPDFField != null) {
			outputExportPDFField.addChangeListener(new ChangeListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onChange(ChangeEvent event) {
					togglePDFOptions();
				}
			});
		}
		togglePDFOptions();
		return super.onAfterLoad();
	}
	
	private void togglePDFOptions(){
		// A missing value counts as unchecked, so both option entries start hidden on a new
		// definition.
		Boolean outputExportPDF = (Boolean) getResource().getValue(FLD_OUTPUT_EXPORT_PDF);
		if (outputExportPDF == null) {
			outputExportPDF = false;
		}
		getSheet().getCurrentSection().getEntryByName("acceptAllRevisions").setHidden(!outputExportPDF);
		getSheet().getCurrentSection().getEntryByName("clearComments").setHidden(!outputExportPDF);
	}
}
