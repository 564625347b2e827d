// Stand-in for the UI framework's plain node of a javascript tree view, with the CSS class of its image
package com.galtefen.vdp.ui.framework.widgets.tree;

public class DefaultJavascriptTreeViewNode extends JavascriptTreeViewNode {

	private static final long serialVersionUID = 1L;

	private String imageClass;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setParent(JavascriptTreeViewNode parent) {
		this.parent = parent;
	}

	public void setImageClass(String imageClass) {
		this.imageClass = imageClass;
	}

	public String getImageClass() {
		return imageClass;
	}
}
