// Stand-in for the UI framework's fragment of a form: a named block of widgets an extension may show or hide
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.document.FragmentDependency;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.util.ArrayList;
import java.util.List;

public class FragmentComponent extends Widget implements IBlock {

	private static final long serialVersionUID = 1L;

	protected final List<IWidget> children = new ArrayList<IWidget>();

	protected String label;

	protected boolean showSDK = true;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void addChild(IWidget widget) {
		children.add(widget);
		widget.setParentBlock(this);
	}

	public List<IWidget> getChildren() {
		return children;
	}

	public List<IWidget> getChildrenRecursively() {
		return getChildrenRecursively(IWidget.class);
	}

	public List<IWidget> getChildrenRecursively(Class<?> type) {
		List<IWidget> found = new ArrayList<IWidget>();
		for (IWidget child : children) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof IBlock) {
				found.addAll(((IBlock) child).getChildrenRecursively(type));
			}
		}
		return found;
	}

	public IWidget getFirstEditableWidgetRecursively() {
		for (IWidget child : getChildrenRecursively(CtlInputWidget.class)) {
			if (((CtlInputWidget) child).isEditable() && !((CtlInputWidget) child).isHidden()) {
				return child;
			}
		}
		return null;
	}

	/** what an extension asked through the SDK (show or hide) */
	public void setShowSDK(boolean showSDK) {
		this.showSDK = showSDK;
	}

	public void showHide(FragmentDependency dependency, FormulaResource formulaResource) {
		setHidden(!showSDK);
	}

	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<div class=\"fragment\" id=\"" + html(getName()) + "\">");
		if (label != null) {
			html.append("<h2>").append(html(label)).append("</h2>");
		}
		for (IWidget child : children) {
			html.append(child.toHtml());
		}
		return new TemplateToken(html.append("</div>").toString());
	}
}
