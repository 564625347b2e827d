// Stand-in for the UI framework's widget: name, id, parameter, visibility; writes its HTML
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.utils.HTMLUtils;

public class Widget extends Component implements IWidget, INamedWidget {

	private static final long serialVersionUID = 1L;

	protected String name;

	protected String id;

	protected Object param;

	protected boolean hidden = false;

	protected String cssClass;

	protected IBlock parentBlock;

	public Widget() {
	}

	public Widget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id != null ? id : name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public IBlock getParentBlock() {
		return parentBlock;
	}

	public void setParentBlock(IBlock parentBlock) {
		this.parentBlock = parentBlock;
	}

	public void refresh() {
	}

	/** the HTML of the widget; a widget that writes nothing of its own writes nothing */
	public IWritable render() throws RenderException {
		return new TemplateToken("");
	}

	public String toHtml() {
		if (hidden) {
			return "";
		}
		try {
			IWritable writable = render();
			return writable == null ? "" : writable.toHtml();
		} catch (RenderException e) {
			LOGGER.error("Cannot render " + getClass().getName() + ": " + e);
			return "";
		}
	}

	protected static String html(Object text) {
		return HTMLUtils.getHTMLString(text == null ? "" : text.toString());
	}
}
