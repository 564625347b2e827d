// Stand-in for the UI framework's change of a value or state
package com.galtefen.vdp.ui.framework.components.events;

public class ChangeEvent extends Event {

	private static final long serialVersionUID = 1L;

	public ChangeEvent(Object source) {
		super(source);
	}
}
