// Stand-in for the document core's SingleFileField: its files are shown, a text does not overwrite them; its file widget
// (a FileInputComponent registered in the navigator, of the extensions its component names) receives the uploads, which a
// click makes the property's files (one kept)
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

public class SingleFileField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected FileInputComponent upload;

	public void init(IAbstractField field, Element definition, boolean editable, boolean mandatory) {
		super.init(field, definition, editable, mandatory);
		Object extensions = getParam() instanceof ComponentDefinition ? ((ComponentDefinition) getParam()).getValue("extensions") : null;
		upload = new FileInputComponent(field.getName(), extensions == null || extensions.toString().isEmpty() ? new String[0] : extensions.toString().split(","));
		getNavigator().registerWidget(upload);
	}

	public boolean isEditable() {
		return false;
	}

	/** the files its widget received become files of the instance, the property's value */
	public void takeFiles() {
		List<Object> received = new ArrayList<Object>();
		for (TempUploadFile file : upload.getFiles()) {
			DBFile dbFile = new DBFile(file.getFileName(), 0);
			dbFile.setContent(file.getFile(), true);
			received.add(dbFile);
		}
		upload.getFiles().clear();
		if (editable && !received.isEmpty()) {
			setValue(files(received));
		}
	}

	/** the last file received */
	protected List<Object> files(List<Object> received) {
		return new ArrayList<Object>(received.subList(received.size() - 1, received.size()));
	}

	protected String format(Object value) {
		return value instanceof Collection ? ((Collection<?>) value).stream().map(file -> ((DBFile) file).getName()).collect(Collectors.joining(", ")) : super.format(value);
	}

	/** the files' names, and the file widget (its id, what resumable.js posts as widgetId) of a written document */
	public IWritable render() throws RenderException {
		String widget = editable ? "<div class=\"upload\" data-widget-id=\"" + html(upload.getId()) + "\"></div>" : "";
		String html = super.render().toHtml();
		return new TemplateToken(html.substring(0, html.length() - "</div>".length()) + widget + "</div>");
	}
}
