// Stand-in for the UI framework's container: widgets laid out in order
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.ArrayList;
import java.util.List;

public class Container extends Widget {

	private static final long serialVersionUID = 1L;

	protected final FreeLayout layout;

	protected final List<IWidget> widgets = new ArrayList<IWidget>();

	public Container(FreeLayout layout) {
		this.layout = layout;
	}

	public void add(IWidget widget) {
		widgets.add(widget);
	}

	public void clear() {
		widgets.clear();
	}

	public List<IWidget> getWidgets() {
		return widgets;
	}

	public IWritable render() throws RenderException {
		String separator = layout instanceof ListLayout ? "<br/>" : " ";
		StringBuilder html = new StringBuilder();
		for (IWidget widget : widgets) {
			String written = widget.toHtml();
			if (!written.isEmpty()) {
				html.append(html.length() == 0 ? "" : separator).append(written);
			}
		}
		return new TemplateToken(html.toString());
	}
}
