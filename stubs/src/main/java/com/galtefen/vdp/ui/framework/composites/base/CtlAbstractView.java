// Stand-in for the UI framework's view screen (a list of resources): its columns, the rows its provider gives, its extensions; writes an HTML table
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension.ViewItem;
import com.galtefen.vdp.ui.core.providers.IViewProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CtlAbstractView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private IViewProvider provider;

	private final List<String> columns = new ArrayList<String>();

	private final List<BaseViewExtension> extensions = new ArrayList<BaseViewExtension>();

	private Model model;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IViewProvider getProvider() {
		return provider;
	}

	public void setProvider(IViewProvider provider) {
		this.provider = provider;
	}

	public void addColumn(String column) {
		columns.add(column);
	}

	public void addExtension(BaseViewExtension extension) {
		extension.setView(this);
		extensions.add(extension);
	}

	public Model getModel() {
		return model;
	}

	/**
	 * Fills the rows from the provider, each prepared by the extensions
	 */
	public void load() {
		model = new Model();
		for (String column : columns) {
			model.columns.put(column, new Column());
		}
		for (BaseViewExtension extension : extensions) {
			extension.init();
		}
		for (IResource resource : provider.getResources()) {
			Item item = new Item();
			for (String column : columns) {
				item.setValue(column, resource.getValue(column));
			}
			model.items.add(item);
			for (BaseViewExtension extension : extensions) {
				extension.onPrepareItem(new ViewItem(resource.getId().toString(), item));
			}
		}
	}

	public String toHtml() {
		StringBuilder html = new StringBuilder("<table class=\"view\"><tr>");
		model.columns.keySet().forEach(column -> html.append("<th>").append(column).append("</th>"));
		html.append("</tr>");
		for (Item item : model.items) {
			html.append("<tr>");
			model.columns.forEach((column, format) -> html.append(format.align == null ? "<td>" : "<td align=\"" + format.align + "\">")
					.append(item.getValue(column) == null ? "" : item.getValue(column)).append("</td>"));
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}

	public static class Model implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

		private final List<Item> items = new ArrayList<Item>();

		public Column getColumnByName(String name) {
			return columns.get(name);
		}

		public List<Item> getItems() {
			return items;
		}
	}

	public static class Column implements Serializable {

		private static final long serialVersionUID = 1L;

		private String align;

		public void forceAlign(String align) {
			this.align = align;
		}
	}

	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public Object getValue(String column) {
			return values.get(column);
		}

		public void setValue(String column, Object value) {
			values.put(column, value);
		}
	}
}
