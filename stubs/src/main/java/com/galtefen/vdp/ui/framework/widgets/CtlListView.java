// Stand-in for the UI framework's list view: columns and rows of widgets
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CtlListView extends Widget {

	private static final long serialVersionUID = 1L;

	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;

		protected final List<Widget> cells = new ArrayList<Widget>();
	}

	protected final List<CtlText> columns = new ArrayList<CtlText>();

	protected final List<Item> items = new ArrayList<Item>();

	protected boolean editable = true;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void createColumn(String name, CtlText label) {
		columns.add(label);
	}

	public Item createItem(Widget widget) {
		Item item = new Item();
		item.cells.add(widget);
		items.add(item);
		return item;
	}

	public void createSubitem(Widget widget, Item item) {
		item.cells.add(widget);
	}

	public List<Item> getItems() {
		return items;
	}

	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<table class=\"listview\"><tr>");
		for (CtlText column : columns) {
			html.append("<th>").append(column.toHtml()).append("</th>");
		}
		html.append("</tr>");
		for (Item item : items) {
			html.append("<tr>");
			for (Widget cell : item.cells) {
				html.append("<td>").append(cell.toHtml()).append("</td>");
			}
			html.append("</tr>");
		}
		return new TemplateToken(html.append("</table>").toString());
	}
}
