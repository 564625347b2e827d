// Stand-in for the UI framework's click of a button or link
package com.galtefen.vdp.ui.framework.components.events;

public class ActionEvent extends Event {

	private static final long serialVersionUID = 1L;

	private final int id;

	public ActionEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
