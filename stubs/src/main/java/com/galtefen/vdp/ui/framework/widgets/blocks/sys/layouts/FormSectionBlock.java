// Stand-in for the UI framework's section of a form: a titled fragment
package com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;

public class FormSectionBlock extends FragmentComponent {

	private static final long serialVersionUID = 1L;

	public static class Anchor implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		public Anchor(String name) {
			this.name = name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFullAnchorName() {
			return "anchor_" + name;
		}
	}

	protected boolean displayed = true;

	protected String task;

	protected Anchor anchor;

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	public boolean isActive() {
		return !isHidden();
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getTitle() {
		return label;
	}

	public String getUserId() {
		return getName();
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public void createAnchor(String name) {
		anchor = new Anchor(name);
	}
}
