// Stand-in for the UI framework's section: a titled box of labelled entries or one content widget, loaded from its field elements
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CtlSection extends Widget implements ISection {

	private static final long serialVersionUID = 1L;

	public class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		protected final String name;

		protected final CtlText label;

		protected final Widget widget;

		private boolean hidden;

		public Entry(String name, CtlText label, Widget widget) {
			this.name = name;
			this.label = label;
			this.widget = widget;
		}

		public boolean isHidden() {
			return hidden;
		}

		/** a hidden entry is not written */
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setMandatory(boolean mandatory) {
			if (widget instanceof CtlInputWidget) {
				((CtlInputWidget) widget).setMandatory(mandatory);
			}
		}
	}

	protected String label;

	protected Widget content;

	protected final List<Entry> entries = new ArrayList<Entry>();

	protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	protected boolean loaded;

	/** the elements of the fields the section shows */
	protected final List<Element> fields = new ArrayList<Element>();

	public CtlSection(String cssClass) {
		setCssClass(cssClass);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public Element getField() {
		return null;
	}

	public List<Element> getFields() {
		return fields;
	}

	/** the widgets of its entries, then its content */
	public List<Widget> getWidgets() {
		List<Widget> widgets = new ArrayList<Widget>();
		for (Entry entry : entries) {
			widgets.add(entry.widget);
		}
		if (content != null) {
			widgets.add(content);
		}
		return widgets;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setContent(Widget content) {
		this.content = content;
	}

	public void addEntry(String name, CtlText label, Widget widget) {
		entries.add(new Entry(name, label, widget));
	}

	public void clear() {
		content = null;
		entries.clear();
	}

	public NamedContainer getButtonsContainer() {
		return buttonsContainer;
	}

	public Entry getEntryByName(String name) {
		return entries.stream().filter(entry -> entry.name.equals(name)).findFirst().orElse(null);
	}

	public Entry getEntryByNameRecursively(String name) {
		for (Entry entry : entries) {
			if (entry.name.equals(name)) {
				return entry;
			}
			if (entry.widget instanceof CtlSection) {
				Entry found = ((CtlSection) entry.widget).getEntryByNameRecursively(name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<fieldset class=\"" + html(cssClass) + "\"><legend>" + html(label) + "</legend>");
		for (Entry entry : entries) {
			if (entry.hidden) {
				continue;
			}
			html.append("<div class=\"entry\"><label>").append(entry.label == null ? "" : entry.label.toHtml()).append("</label> ")
					.append(entry.widget == null ? "" : entry.widget.toHtml()).append("</div>");
		}
		if (content != null) {
			html.append(content.toHtml());
		}
		return new TemplateToken(html.append("</fieldset>").toString());
	}
}
