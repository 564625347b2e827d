// Stand-in for the UI framework's node of a javascript tree view: its label, value, check state, expand state, parent and children
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public abstract class JavascriptTreeViewNode extends Widget {

	private static final long serialVersionUID = 1L;

	protected String label;

	protected Object value;

	protected boolean selected;

	/** 0 collapsed, 1 expanded */
	protected int expandState;

	protected JavascriptTreeViewNode parent;

	protected final List<JavascriptTreeViewNode> children = new ArrayList<JavascriptTreeViewNode>();

	public Object getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setExpandState(int expandState) {
		this.expandState = expandState;
	}

	public JavascriptTreeViewNode getParent() {
		return parent;
	}

	public List<JavascriptTreeViewNode> getChildren() {
		return children;
	}
}
