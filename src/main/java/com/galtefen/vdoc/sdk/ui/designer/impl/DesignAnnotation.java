/*
 * A note element carrying text, a colour, and printable and visible flags. save writes the text as
 * the element's content and the rest as attributes, and the XML constructor reads them back after
 * the base load. It has no workflow counterpart.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignAnnotation;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A note on the diagram: its content, colour and size, printed or not; nothing of it is compiled.
 */
public class DesignAnnotation extends BaseDesignElement implements IDesignAnnotation, ICopySupport {

	private static final long serialVersionUID = 1L;

	private String content;

	private String color;

	private boolean printable;

	/**
	 * New notes start visible, but a loaded note takes the saved attribute.
	 */
	private boolean visible = true;

	public DesignAnnotation(DesignWorkflow container) {
		super(container);
		create();
	}

	public DesignAnnotation(DesignWorkflow container, Element element) {
		super(container);
		load(element);
		content = element.getTextContent();
		color = element.getAttribute("color");
		printable = Boolean.parseBoolean(element.getAttribute("printable"));
		// parseBoolean gives false for a missing or empty attribute, so an element without visible
		// loads hidden, although new notes start visible.
		visible = Boolean.parseBoolean(element.getAttribute("visible"));
	}

	public String getUniqueName() {
		return "annotation";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void save(Element element, boolean useLongSuffix) throws IOException {
		super.save(element, useLongSuffix);
		// A null colour is saved as empty, so it loads back as an empty string, not null.
		element.setAttribute("color", color == null ? "" : color);
		element.setAttribute("printable", String.valueOf(printable));
		element.setAttribute("visible", String.valueOf(visible));
		// setTextContent removes any child nodes already on the element and puts the text in their
		// place.
		element.setTextContent(content);
	}

	/**
	 * Leaves the diagram through the container's detach rather than through the base remove.
	 */
	public void remove() {
		((DesignWorkflow) getContainer()).detachDesignAnnotation(this);
	}
}
