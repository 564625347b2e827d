// Stand-in for the process designer's sheet of a connector's configuration: an entry per property of the configuration (a
// custom selection widget for a property with options, else an input), the connector's editor set up on its document
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.document.fields.CustomSelectionComponent;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSheet;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class ConnectorEditorSheet extends XMLSheet {

	private static final long serialVersionUID = 1L;

	/** the configuration follows its fields as they are edited */
	public ConnectorEditorSheet(BaseServiceConnectorEditor<?> editor, Resource configuration, Object parentContext) {
		super(null);
		CoreDocument document = new CoreDocument(configuration);
		for (Property property : configuration.getDefinition().getProperties()) {
			CoreField field = (CoreField) document.getFieldByName(property.getName());
			Widget widget = property.getOptions().isEmpty() ? new BaseInputComponent() : new CustomSelectionComponent(field, property.getOptions());
			field.addWidget(widget);
			field.addChangeListener(event -> field.saveToResource());
			getCurrentSection().addEntry(property.getName(), new CtlText(property.getLabel()), widget);
		}
		editor.setUp(document, this, parentContext);
		editor.onAfterLoad();
	}
}
