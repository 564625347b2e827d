// Stand-in for the UI framework's event: a source and the listeners it fires
package com.galtefen.vdp.ui.framework.components.events;

import com.galtefen.vdp.ui.framework.components.listeners.EventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object source;

	private Object parameter;

	private final List<EventListener> listeners = new ArrayList<EventListener>();

	public Event(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public Object getParameter() {
		return parameter;
	}

	public void addEventListener(EventListener listener) {
		listeners.add(listener);
	}

	/** hands the parameter to each listener */
	public void fire(Object parameter, boolean synchronous) {
		this.parameter = parameter;
		for (EventListener listener : new ArrayList<EventListener>(listeners)) {
			listener.onEvent(this);
		}
	}
}
