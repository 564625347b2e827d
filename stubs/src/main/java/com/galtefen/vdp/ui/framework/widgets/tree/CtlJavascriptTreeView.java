// Stand-in for the UI framework's javascript tree view: a tree of check boxes; writes each node as a check box named after the
// widget registered for the tree, whose value is the node's id in the navigator
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.ArrayList;
import java.util.List;

public class CtlJavascriptTreeView extends Widget {

	private static final long serialVersionUID = 1L;

	private String registeredId;

	private String customExpandCollapse;

	private boolean mandatory;

	private boolean editable;

	private String errorInfo;

	private List<JavascriptTreeViewNode> children = new ArrayList<JavascriptTreeViewNode>();

	public void setRegisteredId(String registeredId) {
		this.registeredId = registeredId;
	}

	public void setCustomExpandCollapse(String customExpandCollapse) {
		this.customExpandCollapse = customExpandCollapse;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public List<JavascriptTreeViewNode> getChildren() {
		return children;
	}

	public void setChildren(List<JavascriptTreeViewNode> children) {
		this.children = children;
	}

	/** registers its nodes in the navigator (ids "registeredId_n") and writes them */
	public IWritable render() throws RenderException {
		StringBuilder html = new StringBuilder("<div class=\"tree\" id=\"" + html(registeredId) + "\" onclick=\"" + html(customExpandCollapse) + "\">");
		if (mandatory) {
			html.append("<span class=\"mandatory\">*</span>");
		}
		if (errorInfo != null) {
			html.append("<span class=\"error\">").append(html(errorInfo)).append("</span>");
		}
		writeNodes(html, children, new int[1]);
		return new TemplateToken(html.append("</div>").toString());
	}

	private void writeNodes(StringBuilder html, List<JavascriptTreeViewNode> nodes, int[] count) {
		html.append("<ul>");
		for (JavascriptTreeViewNode node : nodes) {
			node.setId(registeredId + "_" + ++count[0]);
			getNavigator().registerWidget(node);
			html.append("<li class=\"").append(node instanceof DefaultJavascriptTreeViewNode ? html(((DefaultJavascriptTreeViewNode) node).getImageClass()) : "")
					.append(node.expandState == 1 ? " expanded" : "").append("\"><input type=\"checkbox\" name=\"").append(html(registeredId))
					.append("\" value=\"").append(node.getId()).append("\" title=\"").append(html(node.getValue())).append('"')
					.append(node.isSelected() ? " checked" : "").append(editable ? "" : " disabled").append("/>").append(html(node.label));
			if (!node.getChildren().isEmpty()) {
				writeNodes(html, node.getChildren(), count);
			}
			html.append("</li>");
		}
		html.append("</ul>");
	}
}
