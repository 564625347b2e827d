// Stand-in for the UI framework's page of a phone: title, menu, section links and content
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.ArrayList;
import java.util.List;

public class CtlMobileContainer extends Widget {

	private static final long serialVersionUID = 1L;

	protected IWritable content;

	protected CtlText title;

	protected CtlText subTitle;

	protected boolean error;

	protected final NamedContainer menuButtonsContainer = new NamedContainer(new ListLayout());

	protected final List<Widget> linkSections = new ArrayList<Widget>();

	public void setContent(IWritable content) {
		this.content = content;
	}

	public void setTitle(CtlText title) {
		this.title = title;
	}

	public void setSubTitle(CtlText subTitle) {
		this.subTitle = subTitle;
	}

	public NamedContainer getMenuButtonsContainer() {
		return menuButtonsContainer;
	}

	public void setErrorIndicator() {
		error = true;
	}

	public List<Widget> getLinkSections() {
		return linkSections;
	}

	public void addSection(String name, CtlText label) {
		linkSections.add(label);
	}

	public void addNavigationLink(String section, CtlNavigationHyperLink link) {
		linkSections.add(link);
	}

	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<h1>" + (title == null ? "" : title.toHtml()) + "</h1>" + menuButtonsContainer.toHtml());
		for (Widget link : linkSections) {
			html.append(link.toHtml());
		}
		return new TemplateToken(html.append(content == null ? "" : content.toHtml()).toString());
	}
}
