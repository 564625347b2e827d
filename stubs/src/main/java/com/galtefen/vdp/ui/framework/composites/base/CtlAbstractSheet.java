// Stand-in for the UI framework's sheet screen: tab groups of pages (sections), its buttons
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CtlAbstractSheet extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	/** the tabs of a group, by name: each shows its page */
	public static class TabGroup extends Widget {

		private static final long serialVersionUID = 1L;

		protected final Map<String, CtlAbstractSheetPage> tabs = new LinkedHashMap<String, CtlAbstractSheetPage>();

		public CtlAbstractSheetPage getTab(String name) {
			return tabs.get(name);
		}

		public void addTab(CtlAbstractSheetPage page) {
			tabs.put(page.getName(), page);
		}
	}

	protected final Map<String, TabGroup> tabGroups = new LinkedHashMap<String, TabGroup>();

	protected CtlSection currentSection = new CtlSection("section");

	protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

	protected CtlText label;

	protected CtlText information;

	public CtlSection getCurrentSection() {
		return currentSection;
	}

	public NamedContainer getButtonsContainer() {
		return buttonsContainer;
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public void setInformation(CtlText information) {
		this.information = information;
	}

	/** the group of that name, made when first asked */
	public TabGroup getTabGroup(String name) {
		return tabGroups.computeIfAbsent(name, group -> new TabGroup());
	}

	public Widget getPage(String tabGroup, String tab) {
		return getTabGroup(tabGroup).getTab(tab);
	}

	public List<CtlAbstractSheetPage> getPages() {
		List<CtlAbstractSheetPage> pages = new ArrayList<CtlAbstractSheetPage>();
		for (TabGroup group : tabGroups.values()) {
			pages.addAll(group.tabs.values());
		}
		return pages;
	}

	/** its title, its shown pages and its buttons */
	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<div class=\"sheet\"><h2>" + (label == null ? "" : label.toHtml()) + "</h2>");
		for (CtlAbstractSheetPage page : getPages()) {
			html.append(page.toHtml());
		}
		return new TemplateToken(html.append(buttonsContainer.toHtml()).append("</div>").toString());
	}
}
