// Stand-in for the UI framework's resource form: a text input for each property of a resource definition, over the resource of its context
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLResource extends Component {

	private static final long serialVersionUID = 1L;

	private final NavigateContext context;

	private ResourceDefinition resourceDefinition;

	private CoreDocument document;

	private final CtlSection body = new CtlSection("resource");

	/** a context of its own (object, parameters), on the screen of the given one */
	public XMLResource(NavigateContext context) {
		this.context = new NavigateContext(context.getClassName(), context.getMethodName());
	}

	public NavigateContext getContext() {
		return context;
	}

	public void setResourceDefinition(ResourceDefinition resourceDefinition) {
		this.resourceDefinition = resourceDefinition;
	}

	/** the document over the context's parameter resource; its body: an input for each property, read-only in mode_readonly */
	public void init(Element screenElement) throws Exception {
		document = new CoreDocument((Resource) context.getParameterObject("resource"));
		document.setContext("iResourceDefinition", resourceDefinition);
		document.setReadOnlyMode(Boolean.TRUE.equals(context.getParameterObject("mode_readonly")));
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		for (Property property : resourceDefinition.getProperties()) {
			Element field = xml.createElement("field");
			field.setAttribute("name", property.getName());
			field.setAttribute("label", property.getLabel());
			field.setAttribute("ctrl", "text");
			body.getFields().add(field);
		}
		document.load(body, body.getFields());
		for (AbstractField field : document.getFields()) {
			for (Widget widget : field.getWidgets()) {
				if (widget instanceof CtlInputWidget) {
					((CtlInputWidget) widget).setEditable(!document.isReadOnlyMode());
				}
			}
		}
	}

	public Widget getBody() {
		return body;
	}

	public CoreDocument getDocument() {
		return document;
	}
}
