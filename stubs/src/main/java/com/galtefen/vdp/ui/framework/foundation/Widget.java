// Stand-in for the UI framework's widget: name and id
package com.galtefen.vdp.ui.framework.foundation;

public class Widget {

	protected String name;

	protected String id;

	public Widget() {
	}

	public Widget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id != null ? id : name;
	}
}
